/*
 * Each row carries a view type; LoopModel defaults to ListItem.
 */
package pl.weldevo.drumloops.native_ads

/**
 * A row of the loops list: a loop or a native ad.
 */
interface ViewTypeRecycler {
    var nativeViewType: NativeViewType
}
