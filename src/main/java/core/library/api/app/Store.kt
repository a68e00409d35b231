/*
 * The stores a build can target, as recorded in AppConfig.store.
 */
package core.library.api.app

enum class Store {
    GOOGLE_PLAY,
    HUAWEI
}
