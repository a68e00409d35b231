/*
 * Each public call opens and parses its asset again through read. Nothing is cached, so a version
 * and its list come from two separate reads.
 */
package pl.weldevo.drumloops.utils

import android.content.Context
import com.google.gson.Gson
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.shop.model.gson.GigaPackGsonModel

/**
 * Reads the catalogues shipped in assets: loops.json, shop.json and colors.json.
 */
class JsonProvider {

    fun getLoopsJsonVersion(context: Context): Int = getLoopsJson(context).version

    fun getLoops(context: Context): List<LoopModel> = getLoopsJson(context).loops

    fun getShopJsonVersion(context: Context): Int = getShopJson(context).version

    fun getShop(context: Context): List<GigaPackGsonModel> = getShopJson(context).packs

    fun getColors(context: Context): List<GenreColor> =
        read(context, COLORS_FILE, Array<GenreColor>::class.java).toList()

    private fun getLoopsJson(context: Context) = read(context, LOOPS_FILE, LoopsJson::class.java)

    private fun getShopJson(context: Context) = read(context, SHOP_FILE, ShopJson::class.java)

    /**
     * use closes the reader even when Gson throws; a missing asset makes open throw an
     * IOException.
     */
    private fun <T> read(context: Context, file: String, type: Class<T>): T =
        context.assets.open(file).reader().use { Gson().fromJson(it, type) }

    /**
     * Gson fills these private holders by reflection, so each file's root must be an object with
     * version plus loops or packs.
     */
    private class LoopsJson(val version: Int, val loops: List<LoopModel>)

    private class ShopJson(val version: Int, val packs: List<GigaPackGsonModel>)

    companion object {
        private const val LOOPS_FILE = "loops.json"
        private const val SHOP_FILE = "shop.json"
        private const val COLORS_FILE = "colors.json"
    }
}
