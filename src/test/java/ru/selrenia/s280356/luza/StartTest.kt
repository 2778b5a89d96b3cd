package ru.selrenia.s280356.luza

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test fun firstStartLoadsCitiesAndOpensNewOrder() {
        launchToNewOrder()
        assertEquals(View.VISIBLE, activity.binding.bMenu.visibility)
        assertEquals(activity.taxiInfo!!.cities.first().id, activity.taxiInfo!!.currentCity)
    }
}
