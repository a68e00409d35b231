/*
 * Names two view kinds, a native ad and a list item.
 */
package pl.weldevo.drumloops.native_ads

enum class NativeViewType {
    NativeAd,
    ListItem
}
