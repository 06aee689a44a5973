/*
 * Shared Compose pieces that the app's screens assemble: a dialog, cards, icon tiles, pills,
 * buttons, setting rows, a progress bar and a bottom bar, all in the theme's Brand, Ink and Track
 * colours. Several build on each other: GroupCard is an NCard with a wider radius, EmptyState and
 * SettingRow draw an IconTile, and GroupDivider's inset lines up with SettingRow's text. Enabled
 * parts use Brand, and disabled ones use Track with Ink400 text. channelLabel turns a channel id
 * into a display name after ChannelIds.normalize, and returns the id as passed in when it
 * normalizes to none of the three known ids.
 */
package com.garvonia.monitor.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garvonia.monitor.ui.theme.Brand
import com.garvonia.monitor.ui.theme.BrandSoft
import com.garvonia.monitor.ui.theme.Hairline
import com.garvonia.monitor.ui.theme.Ink300
import com.garvonia.monitor.ui.theme.Ink400
import com.garvonia.monitor.ui.theme.Ink500
import com.garvonia.monitor.ui.theme.Ink900
import com.garvonia.monitor.ui.theme.Track
import com.garvonia.monitor.util.ChannelIds

/**
 * Rounded white dialog with a title, a body and a button row. A null dismissText leaves out the
 * cancel button; dismissOnClickOutside also governs the back press.
 */
@Composable
fun NDialog(
    title: String,
    onDismiss: () -> Unit,
    confirmText: String,
    onConfirm: () -> Unit,
    confirmColor: Color = Brand,
    confirmEnabled: Boolean = true,
    dismissText: String? = "取消",
    dismissOnClickOutside: Boolean = true,
    body: @Composable ColumnScope.() -> Unit,
) {
    // onDismiss handles back press and outside taps when those are allowed, and the cancel button
    // as well. The confirm button only calls onConfirm, so hiding the dialog afterwards is left to
    // the caller.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = dismissOnClickOutside,
            dismissOnClickOutside = dismissOnClickOutside,
        ),
    ) {
        // clip comes before background, so the white fill takes the 24dp rounded corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(Color.White)
                .padding(start = 22.dp, end = 22.dp, top = 22.dp, bottom = 14.dp),
        ) {
            Text(title, color = Ink900, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(12.dp))
            body()
            Spacer(Modifier.height(16.dp))
            // spacedBy with Alignment.End packs the buttons against the right edge 8dp apart, so
            // with no cancel button the confirm button still sits at the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (dismissText != null) {
                    TextButton(onClick = onDismiss) {
                        Text(dismissText, color = Ink500, style = MaterialTheme.typography.labelLarge)
                    }
                }
                // With confirmEnabled false the button switches to Track and Ink400 and ignores
                // taps.
                Button(
                    onClick = onConfirm,
                    enabled = confirmEnabled,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = confirmColor,
                        contentColor = Color.White,
                        disabledContainerColor = Track,
                        disabledContentColor = Ink400,
                    ),
                ) {
                    Text(confirmText, style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}

/** White rounded card. */
@Composable
fun NCard(
    radius: Dp = 16.dp,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier goes first and fillMaxWidth, clip and background follow it, so a card
    // always spans the width it is given and its white fill follows the radius.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(radius))
            .background(Color.White),
        content = content,
    )
}

/** Rounded square with a centred icon. */
@Composable
fun IconTile(icon: ImageVector, tint: Color, background: Color, size: Dp = 40.dp) {
    // Corner radius and icon size scale with size: the default 40dp gives 12dp corners and a 20dp
    // icon, and EmptyState's 64dp gives 19.2dp corners and a 32dp icon.
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.3f))
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(size * 0.5f))
    }
}

/** Small rounded pill; active and pulse show a leading dot. */
@Composable
fun StatusPill(
    text: String,
    color: Color,
    background: Color,
    active: Boolean = false,
    pulse: Boolean = false,
) {
    // RoundedCornerShape(50) is a 50 percent corner, which rounds both ends fully whatever the
    // length of the text.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(background)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot takes the text colour; active and pulse draw the same static dot here.
        if (active || pulse) {
            Box(
                Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(color),
            )
            Spacer(Modifier.width(5.dp))
        }
        Text(text, color = color, style = MaterialTheme.typography.labelMedium)
    }
}

/** Full-width filled button in Brand. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Disabled colours match NDialog's confirm button, so both look the same when switched off.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(48.dp),
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Brand,
            contentColor = Color.White,
            disabledContainerColor = Track,
            disabledContentColor = Ink400,
        ),
    ) {
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** Full-width button tinted BrandSoft. */
@Composable
fun SoftButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // SoftButton has no enabled parameter, so it is always clickable.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(48.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = BrandSoft, contentColor = Brand),
    ) {
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** Centred icon, title and subtitle, with optional actions below. */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    subtitle: String,
    actions: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Actions go inside the same centred column, 20dp under the subtitle; when actions is null,
    // both they and their spacer are left out.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        IconTile(icon, Ink400, Track, size = 64.dp)
        Spacer(Modifier.height(16.dp))
        Text(title, color = Ink900, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(subtitle, color = Ink500, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        if (actions != null) {
            Spacer(Modifier.height(20.dp))
            actions()
        }
    }
}

/** Large bold page title with an optional grey subtitle. */
@Composable
fun PageHeader(title: String, subtitle: String? = null) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 4.dp, top = 20.dp, bottom = 8.dp),
    ) {
        Text(title, color = Ink900, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        if (subtitle != null) {
            Spacer(Modifier.height(4.dp))
            Text(subtitle, color = Ink500, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Small grey section header. */
@Composable
fun SectionTitle(text: String) {
    Text(
        text,
        color = Ink500,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(start = 4.dp, top = 10.dp, bottom = 2.dp),
    )
}

/** White rounded group of rows. */
@Composable
fun GroupCard(content: @Composable ColumnScope.() -> Unit) {
    // Same as NCard with an 18dp radius and the default full width.
    NCard(radius = 18.dp, content = content)
}

/** Thin divider between rows of a GroupCard, aligned with the row text. */
@Composable
fun GroupDivider() {
    // The 68dp inset equals SettingRow's 16dp start padding plus the 40dp IconTile plus the 12dp
    // spacer, so the line starts under the title text.
    HorizontalDivider(modifier = Modifier.padding(start = 68.dp), thickness = 0.5.dp, color = Hairline)
}

/** Icon tile, title and subtitle, then trailing content; clickable only when onClick is given. */
@Composable
fun SettingRow(
    icon: ImageVector,
    iconTint: Color,
    iconBg: Color,
    title: String,
    subtitle: String,
    onClick: (() -> Unit)? = null,
    trailing: @Composable RowScope.() -> Unit,
) {
    // clickable comes before padding, so the whole row, padding included, reacts to taps; with
    // onClick null the empty Modifier adds no click handling and no ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconTile(icon, iconTint, iconBg)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the space left after the icon, so trailing content
        // is pushed to the end.
        Column(Modifier.weight(1f)) {
            Text(title, color = Ink900, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(2.dp))
            Text(subtitle, color = Ink500, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.width(8.dp))
        trailing()
    }
}

/** Switch in Brand colours. */
@Composable
fun NSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Brand),
    )
}

/** Small tappable pill, greyed when disabled. */
@Composable
fun PillAction(text: String, onClick: () -> Unit, enabled: Boolean = true) {
    // clip comes before background and clickable, so both the fill and the ripple stay inside the
    // pill; clickable comes before padding, so the padding is tappable too. When disabled, the
    // pill ignores taps.
    Text(
        text,
        color = if (enabled) Brand else Ink400,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (enabled) BrandSoft else Track)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
    )
}

/** Chevron shown at the end of a navigating row. */
@Composable
fun ChevronTrailing() {
    Icon(GarvoNiaIcons.chevron, contentDescription = null, tint = Ink300, modifier = Modifier.size(18.dp))
}

/** Linear progress: determinate for a value, indeterminate for null. */
@Composable
fun NProgress(progress: Float?) {
    val modifier = Modifier
        .fillMaxWidth()
        .height(6.dp)
        .clip(RoundedCornerShape(3.dp))
    // A null progress selects the indeterminate overload; otherwise the determinate overload shows
    // the given fraction.
    if (progress == null) {
        LinearProgressIndicator(modifier = modifier, color = Brand, trackColor = Track)
    } else {
        LinearProgressIndicator(progress = { progress }, modifier = modifier, color = Brand, trackColor = Track)
    }
}

/** Clickable without ripple or other indication. */
fun Modifier.plainClickable(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)

/** Display label of a channel id. */
fun channelLabel(channel: String): String = when (ChannelIds.normalize(channel)) {
    "wechat" -> "微信"
    "alipay" -> "支付宝"
    "dcep" -> "数字人民币"
    else -> channel
}

/** Bottom navigation: equally wide items, the selected one in Brand. */
@Composable
fun GarvoNiaBottomBar(items: List<BarItem>, selectedIndex: Int, onSelected: (Int) -> Unit) {
    // The white background sits outside navigationBarsPadding, so it also fills the area behind
    // the system navigation bar.
    Column(Modifier.fillMaxWidth().background(Color.White)) {
        HorizontalDivider(thickness = 0.5.dp, color = Hairline)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(vertical = 8.dp),
        ) {
            // Each item gets weight(1f), so n items split the width into n equal parts, e.g. four
            // items get a quarter each. A selectedIndex outside 0 until items.size highlights
            // none.
            items.forEachIndexed { index, item ->
                val color = if (index == selectedIndex) Brand else Ink400
                // plainClickable makes the whole column tappable with no ripple; onSelected
                // receives the item index, not the item.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .plainClickable { onSelected(index) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(item.icon, contentDescription = null, tint = color, modifier = Modifier.size(24.dp))
                    Spacer(Modifier.height(2.dp))
                    Text(item.label, color = color, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
