package pl.weldevo.drumloops.activity.viewmodel

import androidx.lifecycle.MutableLiveData

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZipLiveDataTest {

    @Test
    fun pairsLatestValuesOnceBothHaveOne() {
        val filters = MutableLiveData<String>()
        val sort = MutableLiveData<Int?>()
        val seen = mutableListOf<Pair<String, Int>>()
        filters.zipLiveData(sort).observeForever { seen.add(it) }

        filters.value = "rock"
        sort.value = null
        assertEquals(emptyList<Pair<String, Int>>(), seen)
        sort.value = 1
        filters.value = "jazz"
        sort.value = 2
        assertEquals(listOf("rock" to 1, "jazz" to 1, "jazz" to 2), seen)
    }
}
