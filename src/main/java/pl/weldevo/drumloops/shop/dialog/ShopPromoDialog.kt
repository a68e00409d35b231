/*
 * A dialog for the first-open sale whose single button hands off to an action the caller supplies.
 */
package pl.weldevo.drumloops.shop.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.utils.CustomDialogFragment

/**
 * The first-open sale; the button runs onGoToShop and closes the dialog.
 */
class ShopPromoDialog : CustomDialogFragment() {

    /**
     * A no-op until newInstance sets it, in which case the button only closes the dialog.
     */
    private var onGoToShop: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_shop_promo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.goToShopPromoDialog).setOnClickListener {
            // The action runs before dismiss, while the dialog is still attached.
            onGoToShop()
            dismiss()
        }
    }

    companion object {
        /**
         * The only way to supply the action.
         */
        fun newInstance(onGoToShop: () -> Unit) = ShopPromoDialog().apply {
            this.onGoToShop = onGoToShop
        }
    }
}
