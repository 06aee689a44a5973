package com.garvonia.monitor.ui.theme

import androidx.compose.ui.graphics.Color

// Brand
val Brand = Color(0xFF4F5BFF)
val BrandSoft = Color(0xFFEDEFFF)

// Surfaces and lines
val Canvas = Color(0xFFF5F6F8)
val Hairline = Color(0xFFE5E7EB)
val Track = Color(0xFFEEF0F3)

// Ink, light to dark
val Ink300 = Color(0xFFB8BDC6)
val Ink400 = Color(0xFF9AA0AB)
val Ink500 = Color(0xFF6B7280)
val Ink700 = Color(0xFF374151)
val Ink900 = Color(0xFF111827)

// States
val Success = Color(0xFF16A34A)
val SuccessSoft = Color(0xFFE7F7EC)
val Warn = Color(0xFFF59E0B)
val WarnSoft = Color(0xFFFFF4DE)
val Danger = Color(0xFFE5484D)

// Payment channels
val WechatGreen = Color(0xFF07C160)
val WechatSoft = Color(0xFFE6F8EF)
val AlipayBlue = Color(0xFF1677FF)
val AlipaySoft = Color(0xFFE8F1FF)
