/*
 * A dialog fragment for one promoted app; the caller supplies its icon asset, its store URL and
 * the play and stop callbacks.
 */
package pl.weldevo.drumloops.promotedads

import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import pl.weldevo.drumloops.R

/**
 * Shows a promoted app: play runs onPlay, the store button opens appUrl, and closing the dialog
 * runs onStop.
 */
class PromoteAdDialog(
    private val iconPath: String,
    private val appUrl: String,
    private val onPlay: () -> Unit,
    private val onStop: () -> Unit
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_promote_ad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.promoteAdIconDialog)
            .setImageBitmap(requireContext().assets.open(iconPath).use(BitmapFactory::decodeStream))
        // Each tap runs onPlay again, and the dialog stays open.
        view.findViewById<View>(R.id.promoteAdPlayButton).setOnClickListener { onPlay() }
        view.findViewById<View>(R.id.promoteAdStoreButton).setOnClickListener {
            // ACTION_VIEW lets the system pick an app that handles the URL.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)))
        }
    }

    /**
     * Runs however the dialog closes, so onStop pairs with any earlier onPlay.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Plain onStop() would call Fragment.onStop, not the callback.
        onStop.invoke()
    }
}
