/*
 * Exposes UpdateViewModel.setUseMirror as a callback that receives the mirror choice.
 */
package com.garvonia.monitor.ui

import com.garvonia.monitor.update.UpdateViewModel

class SetUseMirrorAction(private val viewModel: UpdateViewModel): (Boolean) -> Unit {
    override fun invoke(useMirror: Boolean) = viewModel.setUseMirror(useMirror)
}
