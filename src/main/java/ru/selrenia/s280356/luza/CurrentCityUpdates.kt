package ru.selrenia.s280356.luza

/**
 * Класс  для получения новостей об городе по умолчанию
 */
interface CurrentCityUpdates {
    /**
     * Изменился текущий город
     */
    fun onCurrentCityChange(city_id: Int, by_user: Boolean)
}
