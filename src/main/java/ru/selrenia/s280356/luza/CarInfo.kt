/*
 * Parses the plate string once, when the object is built, into one of six plate kinds by testing
 * five patterns in a fixed order. Anything that matches none of them is OTHER. getCarNumberView
 * chooses a layout by that kind and splits or reformats the string into its text fields. Equality
 * and copy use only the four constructor values, and the kind is recomputed on copy.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

data class CarInfo(val marka: String, val model: String, val nomer: String, val colorStr: String) {

    enum class CarNumberType {
        RUSSIA, RUSSIA_TAXI, BELARUS1, BELARUS2, BELARUS_TAXI, OTHER
    }

    //А556ВВ124 - регион 2-3 цифры
    private val rus_regexp = Regex("^[авекмнорстухАВЕКМНОРСТУХ]{1}[0-9]{3}[авекмнорстухАВЕКМНОРСТУХ]{2}[0-9]{2,3}$")

    //АВ12345 - регион 2-3 цифры
    private val rus_taxi_regexp = Regex("^[авекмнорстухАВЕКМНОРСТУХ]{2}[0-9]{5,6}$")

    //0000 AA-0
    private val bel1_regexp = Regex("^\\d{4} *[ABEIKMHOPCTX]{2}-{0,1}\\d$")

    //AA 0000-0
    private val bel2_regexp = Regex("^[ABEIKMHOPCTX]{2} *\\d{4}-{0,1}\\d$")

    //0 TAX 1234
    private val bel_taxi_regexp = Regex("^\\d *TAX *\\d{4}$")

    /**
     * Must stay below the pattern fields, because Kotlin runs initializers in order and a later
     * field would still be unset here. The first match wins.
     */
    val numberType = if (rus_regexp.matches(nomer)) {
            CarNumberType.RUSSIA
        } else if (rus_taxi_regexp.matches(nomer)) {
            CarNumberType.RUSSIA_TAXI
        } else if (bel1_regexp.matches(nomer)) {
            CarNumberType.BELARUS1
        } else if (bel2_regexp.matches(nomer)) {
            CarNumberType.BELARUS2
        } else if (bel_taxi_regexp.matches(nomer)) {
            CarNumberType.BELARUS_TAXI
        } else
            CarNumberType.OTHER

    /**
     * Inflates without attaching, so the caller must add the view itself; container only supplies
     * layout parameters.
     */
    fun getCarNumberView(context: Context, container: ViewGroup?) : View {
        val view : View
        when(numberType) {
            CarNumberType.RUSSIA -> {
                view = LayoutInflater.from(context).inflate(R.layout.russian_license_plate, container, false)
                val tvNumber = view.findViewById<TextView>(R.id.tvNumber)
                val tvRegion = view.findViewById<TextView>(R.id.tvRegion)
                // Relies on fixed positions: А556ВВ124 gives А, 556 and ВВ joined by thin spaces,
                // and region 124.
                tvNumber.text = nomer.substring(0, 1) + "\u2009" + nomer.substring(1, 4) + "\u2009" + nomer.substring(4, 6)
                tvRegion.text = nomer.substring(6)
            }
            CarNumberType.RUSSIA_TAXI -> {
                view = LayoutInflater.from(context).inflate(R.layout.russian_taxi_license_plate, container, false)
                val tvNumber = view.findViewById<TextView>(R.id.tvNumber)
                val tvRegion = view.findViewById<TextView>(R.id.tvRegion)
                // АВ12345 shows АВ 123, and the remaining digits (45) become the region.
                tvNumber.text = nomer.substring(0, 2) + "\u2009" + nomer.substring(2, 5)
                tvRegion.text = nomer.substring(5)
            }
            CarNumberType.BELARUS1 -> {
                view = LayoutInflater.from(context).inflate(R.layout.belarus_license_plate, container, false)
                val tvNumber = view.findViewById<TextView>(R.id.tvNumber)
                tvNumber.text =
                    Regex("^(\\d{4}) *([ABEIKMHOPCTX]{2})-{0,1}(\\d)$").replace(nomer, "\$1\u2009\$2-\$3")
            }
            CarNumberType.BELARUS2 -> {
                view = LayoutInflater.from(context).inflate(R.layout.belarus_license_plate, container, false)
                val tvNumber = view.findViewById<TextView>(R.id.tvNumber)
                tvNumber.text =
                    Regex("^([ABEIKMHOPCTX]{2}) *(\\d{4})-{0,1}(\\d)$").replace(nomer, "\$1\u2009\$2-\$3")
            }
            CarNumberType.BELARUS_TAXI -> {
                view = LayoutInflater.from(context).inflate(R.layout.belarus_taxi_license_plate, container, false)
                val tvNumber = view.findViewById<TextView>(R.id.tvNumber)
                // 1TAX1234 shows as 1 TAX 1234.
                tvNumber.text = Regex("^(\\d) *TAX *(\\d{4})$").replace(nomer, "\$1 TAX \$2")
            }
            CarNumberType.OTHER -> {
                view = LayoutInflater.from(context).inflate(R.layout.common_license_plate, container, false)
                val tvNumber = view.findViewById<TextView>(R.id.tvNumber)
                tvNumber.text = nomer
            }
        }
        return view
    }

    /**
     * Trim drops the gap when the make or model is blank.
     */
    val fullTitle : String get() = "$marka $model".trim()

    /**
     * Exact, case-sensitive name match, ё versus е included; any other value falls back to the
     * black icon.
     */
    val colorDrawable : Int get() =
        when(colorStr) {
            "чёрный" -> R.drawable.ic_car_black
            "белый" -> R.drawable.ic_car_white
            "светло-красный" -> R.drawable.ic_car_light_red
            "красный" -> R.drawable.ic_car_red
            "серебристый" -> R.drawable.ic_car_silver
            "серый" -> R.drawable.ic_car_grey
            "тёмно-красный" -> R.drawable.ic_car_dark_red
            "светло-зеленый" -> R.drawable.ic_car_light_green
            "зеленый" -> R.drawable.ic_car_green
            "тёмно-зеленый" -> R.drawable.ic_car_dark_green
            "синий" -> R.drawable.ic_car_blue
            "голубой" -> R.drawable.ic_car_azure
            "тёмно-синий" -> R.drawable.ic_car_dark_blue
            "сине-зеленый" -> R.drawable.ic_car_blue_green
            "светло-синий" -> R.drawable.ic_car_light_blue
            "бежевый" -> R.drawable.ic_car_beige
            "тёмно-бежевый" -> R.drawable.ic_car_dark_beige
            "коричневый" -> R.drawable.ic_car_brown
            "золотистый" -> R.drawable.ic_car_golden
            "фиолетовый" -> R.drawable.ic_car_purple
            "жёлтый" -> R.drawable.ic_car_yellow
            "оранжевый" -> R.drawable.ic_car_orange

            else -> R.drawable.ic_car_black
        }

}
