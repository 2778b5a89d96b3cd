// Stand-in for the taxi backend at the app's manifest `host` (the real one can't be had). It answers every
// $host/ajax/<name>.php call of SelreNiaAPI.kt and the $host/?ajax&lang=…&id=… pages, and keeps logins,
// accounts and orders in memory. It also stands in for the outside machines: the SMS gateway (codes go
// to stdout and lastSmsCode), dispatch (assignCar, arrive, startRide, complete) and the bank's card page
// (/bank/card; a card is bound only by bindCard).
// Alone: main(port = 8280, data = stubs/server/data.json). In tests: StubServer().start(8280) … stop().
package ru.selrenia.s280356.luza.stub

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/** One request: its path and its pairs in wire order (keys may be "" and may repeat). */
class Req(val path: String, val pairs: List<Pair<String, String>>, val host: String) {
    operator fun get(k: String) = pairs.lastOrNull { it.first == k }?.second
    fun has(k: String) = pairs.any { it.first == k }
    fun all(k: String) = pairs.filter { it.first == k }.map { it.second }
    fun int(k: String) = this[k]?.trim()?.toIntOrNull() ?: 0
    fun long(k: String) = this[k]?.trim()?.toLongOrNull() ?: 0L
    /** The value of the empty-keyed pair that comes right after the key prev. */
    fun after(prev: String) = (1 until pairs.size).firstOrNull { pairs[it].first == "" && pairs[it - 1].first == prev }?.let { pairs[it].second }
}

class Card(val id: String, val mask: String, val expire: String, val holder: String)
class Cashless(val id: String, val name: String, val cityId: Int)
class Saved(val id: Int, val addr: Addr, var uses: Int = 1, var hidden: Boolean = false)
class Account(val phone: String) {
    var balance = 0.0; var bonuses = 0.0; var referral = ""; var firebaseToken = ""
    val keys = HashMap<String, String>()
    val cards = ArrayList<Card>(); val cashless = ArrayList<Cashless>()
    val promos = HashSet<String>(); val saved = ArrayList<Saved>()
}
class Stop(val boundary: String, val city: String, val street: String, val house: String, val title: String,
           val precision: Int, val text: String, val lon: Double, val lat: Double)
class Feedback(val value: Int, val text: String, val fails: List<Int>, val banDriver: Boolean)
class Receipt(val id: Int, val cash: Double, val cashless: Double, val date: String, val fn: String, val docN: String, val sign: String)
class PushStatus(val orderId: String, val type: String, val time: Long)
class Car(val j: JsonObject) {
    val id = j["id"].asLong; val cityId = j["city"].asInt
    val base = doubleArrayOf(j["lon"].asDouble, j["lat"].asDouble)
    fun s(k: String): String = j[k].asString
}
class Order(val id: Long, val phone: String) {
    var cityId = 0; var stops = listOf<Stop>(); var payment = ""; var cardId = ""; var cashlessId = ""
    var options = listOf<Long>(); var bonuses = 0.0; var delta = 0.0; var fixPrice = 0.0
    var comment = ""; var entrance = ""; var pushToken = ""; var client = mapOf<String, String>()
    var status = 0; var createTime = 0L; var orderTime = 0L
    var car: Car? = null; var carFrom: DoubleArray? = null
    var receiveTime = 0L; var boardingMin = 0; var arriveTime = 0L; var startTime = 0L; var endTime = 0L
    var total = 0.0; var feedback: Feedback? = null; val receipts = ArrayList<Receipt>()
}

class StubServer(dataPath: String = "stubs/server/data.json") {
    class Resp(val status: Int, val type: String, val body: ByteArray, val location: String? = null)
    private class Session(val id: String) { var phone = ""; var code = ""; var resendAt = 0L; var tries = 0; var captcha = false; var captchaText = ""; var touched = 0L }
    private class CardPage(val phone: String) { var pan = ""; var exp = ""; var holder = "" }

    val world = World(File(dataPath))
    private val cars = world.j["cars"].asJsonArray.map { Car(it.asJsonObject) }
    private val rnd = SecureRandom()
    private var http: HttpServer? = null
    var port = 0; private set
    val url get() = "http://localhost:$port"

    private val sessions = HashMap<String, Session>()
    private val codeLog = HashMap<String, MutableList<Long>>()
    private val sms = HashMap<String, String>()
    private val accounts = LinkedHashMap<String, Account>()
    private val orders = LinkedHashMap<Long, Order>()
    private val cardPages = HashMap<String, CardPage>()
    private var nextOrder = 1001L; private var nextSaved = 1; private var nextCard = 1; private var nextDoc = 1
    private var lastCaptchaText: String? = null

    /** Every request received, in order. */
    val calls = CopyOnWriteArrayList<Req>()
    /** push_status calls received. */
    val pushStatuses = CopyOnWriteArrayList<PushStatus>()
    /** Endpoint names (e.g. "get_cities", "page" for the ?ajax pages) answered with HTTP 503, as when the backend is down. */
    val failing: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
    /** Endpoint names whose answers wait while they are listed here, as from a slow backend. */
    val held: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
    /** When set, every new login session asks for a captcha. */
    @Volatile var requireCaptcha = false
    /** When set, login_request_code fails with error 11 (SMS not sent). */
    @Volatile var smsDown = false
    @Volatile private var offset = 0L
    fun now() = System.currentTimeMillis() / 1000 + offset
    /** Moves the server clock (epoch seconds). */
    fun setTime(epochSeconds: Long) { offset = epochSeconds - System.currentTimeMillis() / 1000 }

    init {
        for (p in world.j["accounts"].asJsonArray.map { it.asJsonObject }) account(p["phone"].asString).apply {
            balance = p["balance"].asDouble; bonuses = p["bonuses"].asDouble
            p["cashless"].asJsonArray.map { it.asJsonObject }.forEach { cashless.add(Cashless(it["id"].asString, it["name"].asString, it["city"].asInt)) }
        }
    }

    fun start(port: Int = 8280): StubServer {
        val s = HttpServer.create(InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0)
        s.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        s.start(); http = s; this.port = s.address.port
        return this
    }
    fun stop() { http?.stop(0); http = null }

    // ---- control calls for tests (the stand-ins of the SMS gateway, the dispatcher and the bank) ----

    @Synchronized fun lastSmsCode(phone: String): String? = sms[normPhone(phone) ?: phone]
    /** The text of the captcha drawn last. */
    @Synchronized fun lastCaptcha(): String? = lastCaptchaText
    /** The account of a phone, made if missing (to set balance or bonuses before a test logs in). */
    @Synchronized fun account(phone: String): Account {
        val p = normPhone(phone) ?: phone
        return accounts.getOrPut(p) { Account(p).also { a -> do a.referral = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[rnd.nextInt(32)] }.joinToString("") while (accounts.values.any { it.referral == a.referral }) } }
    }
    @Synchronized fun order(id: Long): Order? = orders[id]
    @Synchronized fun orders(): List<Order> = orders.values.toList()
    /** A house's point, to put the device or the map there. */
    fun pointOf(cityId: Int, street: String, house: String): DoubleArray? =
        world.city(cityId)?.let { c -> c.street(norm(street))?.let { s -> s.house(house).takeIf { it >= 0 }?.let { s.housePoint(it).map(::r6).toDoubleArray() } } }

    /** Dispatch: a car takes the order (the nearest free car of its city unless carId is given). Returns the car id. */
    @Synchronized fun assignCar(orderId: Long, carId: Long? = null): Long {
        val o = orders[orderId]!!; check(o.status == 0 || o.status == 7) { "order $orderId is in status ${o.status}" }
        val busy = orders.values.filter { it.status in 1..3 }.mapNotNull { it.car?.id }
        val pickup = points(o).firstOrNull() ?: world.city(o.cityId)!!.centre
        val car = cars.filter { (carId == null || it.id == carId) && it.cityId == o.cityId && it.id !in busy }
            .minByOrNull { km(freePos(it), pickup) } ?: error("no free car")
        o.car = car; o.carFrom = freePos(car).copyOf(2); o.receiveTime = now(); o.status = 1
        // Boarding time is computed rather than reported by a driver: km to the pickup at 25 km/h
        // plus 2 minutes, never under 3. For example, 10 km gives ceil(24) + 2 = 26 minutes.
        o.boardingMin = max(3, ceil(km(o.carFrom!!, pickup) / 25.0 * 60).toInt() + 2)
        return car.id
    }
    @Synchronized fun arrive(orderId: Long) { val o = orders[orderId]!!; check(o.status == 1); o.status = 2; o.arriveTime = now() }
    @Synchronized fun startRide(orderId: Long) { val o = orders[orderId]!!; check(o.status == 1 || o.status == 2); if (o.arriveTime == 0L) o.arriveTime = now(); o.status = 3; o.startTime = now() }
    /** Dispatch: the ride ends; total defaults to the order's price, or the tariff's price for the stops. A receipt is made. */
    @Synchronized fun complete(orderId: Long, total: Double? = null) {
        val o = orders[orderId]!!; check(o.status in 1..3); val city = world.city(o.cityId)!!
        if (o.startTime == 0L) o.startTime = now()
        o.total = total ?: if (o.fixPrice > 0) o.fixPrice else city.round(world.quote(city, o.stops.map { it.text to doubleArrayOf(it.lon, it.lat) }, listOf(), 12)?.raw ?: city.tf("min_price"))
        o.status = 4; o.endTime = now()
        accounts[o.phone]?.let { it.bonuses = r2(it.bonuses + o.total * city.tf("bonus_percent") / 100) }
        val cash = if (o.payment == "CASH") o.total else 0.0
        // The fiscal fields are made up here rather than issued by a fiscal drive. The serial is a
        // fixed prefix followed by the order id padded to 8 digits. The sign is the hash of the id
        // and total, folded into 10 digits. The receipt id is id * 10 + 1, so order 1001 gets
        // 10011.
        o.receipts.add(Receipt((o.id * 10 + 1).toInt(), cash, o.total - cash,
            DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmm").format(LocalDateTime.ofInstant(Instant.ofEpochSecond(now()), ZoneId.systemDefault())),
            "99604403%08d".format(o.id), (nextDoc++).toString(), "%010d".format(Math.floorMod((o.id.toString() + o.total).hashCode().toLong(), 10000000000L))))
    }
    /** Bank: binds a card to the phone's account (the number typed on the card page, if one was sent, else number). Returns the binding id. */
    @Synchronized fun bindCard(phone: String, number: String = "4276000000001234", expire: String = "203012", holder: String = "IVAN IVANOV"): String? {
        val a = accounts[normPhone(phone) ?: phone] ?: return null
        val page = cardPages.values.lastOrNull { it.phone == a.phone && it.pan.isNotEmpty() }
        val pan = (page?.pan ?: number).filter(Char::isDigit)
        val exp = page?.exp?.filter(Char::isDigit)?.takeIf { it.length == 4 }?.let { "20" + it.substring(2) + it.substring(0, 2) } ?: expire
        // The payment system is taken from the first digit alone, so every number starting with 2
        // is shown as МИР, although the MC range also includes numbers that start with 2.
        val type = when (pan.firstOrNull()) { '4' -> "VISA"; '5' -> "MC"; '2' -> "МИР"; else -> "CARD" }
        val card = Card("bnd${nextCard++}", "$type****${pan.takeLast(4)}", exp, page?.holder?.ifBlank { null } ?: holder)
        a.cards.add(card); cardPages.values.removeIf { it.phone == a.phone }
        return card.id
    }

    /** The FCM data message the backend would push for the order's state now: 2 car arrived, 3 ride finished, else 1. */
    @Synchronized fun pushData(orderId: Long): Map<String, String> {
        val o = orders[orderId]!!; val city = world.city(o.cityId)!!
        val car = o.car?.let { "${it.s("color")} ${it.s("marka")} ${it.s("model")}, ${it.s("nomer")}" } ?: ""
        val base = mapOf("orderId" to "$orderId", "notificationType" to when (o.status) { 2 -> "2"; 4 -> "3"; else -> "1" })
        return base + when (o.status) {
            2 -> mapOf("title" to "Машина подъехала", "body" to car, "free_waiting_end" to "${o.arriveTime + city.tf("free_waiting").toLong() * 60}",
                "waiting_tariff" to money(city.tf("waiting")))
            4 -> mapOf("title" to "Поездка завершена", "body" to "Стоимость поездки ${money(o.total)}", "total" to money(o.total))
            1 -> mapOf("title" to "Машина назначена", "body" to "$car, будет через ${o.boardingMin} мин")
            else -> mapOf("title" to "Заказ № $orderId", "body" to if (o.status == 5) "Заказ отменён" else "Ищем машину")
        }
    }

    // ---- HTTP ----

    private fun parse(s: String?) = (s ?: "").split('&').filter { it.isNotEmpty() }.map { p ->
        val i = p.indexOf('=')
        if (i < 0) dec(p) to "" else dec(p.substring(0, i)) to dec(p.substring(i + 1))
    }
    private fun dec(v: String) = try { URLDecoder.decode(v, "UTF-8") } catch (e: IllegalArgumentException) { v }

    private fun handle(ex: HttpExchange) {
        val r = try {
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            println("[stub] ${ex.requestMethod} ${ex.requestURI}" + if (body.isEmpty()) "" else " <- $body")
            val req = Req(ex.requestURI.path, parse(ex.requestURI.rawQuery) + parse(body), ex.requestHeaders.getFirst("Host") ?: "localhost:$port")
            calls.add(req)
            val name = if (req.path == "/" && req.has("ajax")) "page" else req.path.removePrefix("/ajax/").removeSuffix(".php")
            while (name in held) Thread.sleep(10)
            if (name in failing) Resp(503, "text/plain", "unavailable".toByteArray())
            else synchronized(this) { route(req, name) } ?: Resp(404, "text/plain", "not found".toByteArray())
        } catch (e: Exception) {
            e.printStackTrace(); Resp(500, "text/plain", e.toString().toByteArray())
        }
        r.location?.let { ex.responseHeaders.add("Location", it) }
        ex.responseHeaders.add("Content-Type", r.type)
        ex.sendResponseHeaders(r.status, if (r.body.isEmpty()) -1 else r.body.size.toLong())
        if (r.body.isNotEmpty()) ex.responseBody.use { it.write(r.body) }
        ex.close()
    }
    private fun json(o: JsonObject) = Resp(200, "application/json; charset=utf-8", o.toString().toByteArray())
    private fun text(s: String) = Resp(200, "text/plain; charset=utf-8", s.toByteArray())
    private fun html(s: String) = Resp(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>$s</body></html>".toByteArray())

    private fun route(r: Req, name: String): Resp? = when {
        r.path == "/" && r.has("ajax") -> json(page(r))
        r.path.startsWith("/bank/") -> bank(r)
        !r.path.startsWith("/ajax/") -> null
        name == "get_city_by_lonlat" -> text(world.cityAt(lonlat(r["lon"], r["lat"]))?.id?.toString() ?: "")
        name == "login_captcha" -> sessions[r["session_id"]]?.let { s ->
            s.captchaText = "%04d".format(rnd.nextInt(10000)); lastCaptchaText = s.captchaText
            Resp(200, "image/png", captchaPng(s.captchaText, rnd))
        }
        name == "get_adres_new" -> text(world.suggest(r.all("").firstOrNull() ?: "", r.int("city_id"),
            auth(r)?.saved?.filter { !it.hidden }?.map { it.id to it.addr } ?: listOf()).joinToString("\n"))
        name == "get_user_addresses" -> text(userAddresses(r))
        name == "push_status" -> { pushStatuses.add(PushStatus(r["order_id"] ?: "", r["type"] ?: "", now())); text("ok") }
        else -> when (name) {
            "get_cities" -> cities()
            "get_login_session" -> loginSession(r)
            "login_request_code" -> requestCode(r)
            "login_check_code" -> checkCode(r)
            "get_accounting" -> accounting(r)
            "activate_promo" -> promo(r)
            "check_adres_new" -> checkAddress(r)
            "get_address_by_lonlat" -> addressAt(r)
            "get_route" -> routeOf(r)
            "get_nearest_drivers" -> nearest(r)
            "add_card" -> addCard(r)
            "delete_card" -> auth(r)?.let { a -> jo("result" to if (a.cards.removeIf { it.id == r["binding_id"] }) 1 else 0) } ?: jo("result" to -1)
            "get_current_orders" -> currentOrders(r)
            "remove_user_address" -> removeAddress(r)
            "get_receipts" -> receipts(r)
            "send_feedback" -> feedback(r)
            "get_distance" -> distance(r)
            "add_order" -> addOrder(r)
            "cancel_order" -> cancel(r)
            else -> null
        }?.let { json(it) }
    }

    private fun normPhone(s: String): String? {
        var d = s.filter(Char::isDigit)
        if (d.length == 11 && d[0] == '8') d = "7" + d.substring(1)
        if (d.length == 10 && d[0] == '9') d = "7$d"
        return if ((d.length == 11 && d[0] == '7') || (d.length == 12 && d.startsWith("375"))) "+$d" else null
    }
    private fun hex(n: Int) = ByteArray(n).also { rnd.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun dbl(s: String?) = s?.trim()?.replace(',', '.')?.toDoubleOrNull()
    private fun lonlat(lon: String?, lat: String?) = doubleArrayOf(dbl(lon) ?: 0.0, dbl(lat) ?: 0.0)
    private fun money(x: Double) = if (x % 1.0 == 0.0) "%.0f".format(x) else String.format(java.util.Locale.US, "%.2f", x)
    /** The account of the auth triple login, dev_id, key; null when they don't match. */
    private fun auth(r: Req): Account? = accounts[r["login"]]?.takeIf { a -> r["key"].let { it != null && it.isNotEmpty() && a.keys[r["dev_id"]] == it } }
    private fun owned(r: Req, a: Account, id: Long?) = id?.let { orders[it] }?.takeIf { it.phone == a.phone }
    private fun date(t: Long) = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.ofInstant(Instant.ofEpochSecond(t), ZoneId.systemDefault()))

    // ---- endpoints ----

    private fun cities() = jo("current_time" to now(), "prog_title" to world.j["prog_title"], "share_msg" to world.j["share_msg"],
        "driver_fails" to world.j["driver_fails"].asJsonArray.map { jo("" to it.asJsonObject["id"], "title" to it.asJsonObject["title"]) },
        "cities" to world.cities.map { it.info() })

    private fun recent(phone: String, sec: Long) = codeLog[phone]?.count { it > now() - sec } ?: 0
    private fun session(r: Req) = sessions.values.removeIf { it.touched < now() - 900 }.let { sessions[r["session_id"]]?.also { it.touched = now() } }

    private fun loginSession(r: Req): JsonObject {
        sessions.values.removeIf { it.touched < now() - 900 }
        val phone = normPhone(r["phone"] ?: "")
        if (phone != null && recent(phone, 86400) >= 10) return jo("result" to "error", "code" to 7)
        val s = sessions.values.find { phone != null && it.phone == phone && it.code.isNotEmpty() }
        if (s != null) {
            s.touched = now()
            return jo("result" to "existing", "session_id" to s.id, "resend_timeout" to max(0L, s.resendAt - now()), "send_mode" to "sms", "captcha" to if (s.captcha) 1 else 0)
        }
        val n = Session(hex(12)).apply { touched = now(); captcha = requireCaptcha || (phone != null && recent(phone, 3600) >= 3) }
        sessions[n.id] = n
        return jo("result" to "new", "session_id" to n.id, "captcha" to if (n.captcha) 1 else 0)
    }

    private fun requestCode(r: Req): JsonObject {
        fun err(code: Int, vararg more: Pair<String, Any?>) = jo("result" to "error", "code" to code, *more)
        val s = session(r) ?: return err(2, "restart" to 1)
        val phone = normPhone(r["phone"] ?: "") ?: return err(3)
        if (s.captcha && (s.captchaText.isEmpty() || r["captcha"]?.trim() != s.captchaText)) { s.captchaText = ""; return err(4, "change_captcha" to 1) }
        if (sessions.values.any { it.phone == phone && now() < it.resendAt }) return err(5)
        if (recent(phone, 30L * 86400) >= 30) return err(6, "restart" to 1)
        if (recent(phone, 86400) >= 10) return err(7, "restart" to 1)
        if (recent(phone, 3600) >= 5) return err(8, "restart" to 1)
        if (smsDown) return err(11)
        sessions.values.removeIf { it !== s && it.phone == phone }
        s.phone = phone; s.code = "%04d".format(rnd.nextInt(10000)); s.resendAt = now() + 60; s.tries = 0
        codeLog.getOrPut(phone) { ArrayList() }.add(now()); sms[phone] = s.code
        println("[stub] SMS to $phone: код для входа ${s.code}")
        return jo("result" to "", "resend_timeout" to 60, "mode" to "sms")
    }

    private fun checkCode(r: Req): JsonObject {
        val s = session(r) ?: return jo("result" to "error", "code" to 2, "restart" to 1)
        if (s.code.isEmpty()) return jo("result" to "error", "code" to 1)
        if (r["code"]?.trim() != s.code) {
            s.tries++
            if (s.tries >= 3) { sessions.remove(s.id); return jo("result" to "error", "code" to 13, "restart" to 1, "code_tries_left" to 0) }
            return jo("result" to "error", "code" to 12, "restart" to 0, "code_tries_left" to 3 - s.tries)
        }
        sessions.remove(s.id)
        val isNew = !accounts.containsKey(s.phone)
        val a = account(s.phone)
        val city = world.city(r.int("city_id")) ?: world.cities[0]
        val added = if (isNew) city.num("welcome_bonuses") else 0.0
        a.bonuses += added
        if (isNew) accounts.values.find { it !== a && it.referral.isNotEmpty() && it.referral == r["referrer"] }?.let { it.bonuses += city.num("partner_bonuses") }
        val key = hex(16); a.keys[r["dev_id"] ?: ""] = key
        return jo("result" to "", "phone" to a.phone, "key" to key, "added_bonuses" to added, "bonuses" to a.bonuses, "referrer" to a.referral)
    }

    private fun accounting(r: Req): JsonObject {
        val a = auth(r) ?: return jo("error" to "Требуется повторный вход", "error_code" to 1)
        r["firebase_token"]?.takeIf { it.isNotEmpty() }?.let { a.firebaseToken = it }
        val cityId = r.int("city_id")
        return jo("balance" to a.balance, "bonuses" to a.bonuses, "referal_code" to a.referral,
            "cards" to a.cards.map { jo("binding_id" to it.id, "" to it.mask, "expire" to it.expire, "cardholder" to it.holder) },
            "cashless" to a.cashless.filter { cityId == 0 || it.cityId == cityId }.map { jo("" to it.id, "name" to it.name) })
    }

    /** Results: 1 applied, -1 auth, -2 no such code, -3 already applied to this account, -5 expired, -6 used up. */
    private fun promo(r: Req): JsonObject {
        val a = auth(r) ?: return jo("result" to -1)
        val code = (r["code"] ?: "").trim().uppercase()
        val p = world.j["promo"].asJsonArray.map { it.asJsonObject }.find { it["code"].asString == code } ?: return jo("result" to -2)
        if (code in a.promos) return jo("result" to -3)
        if (LocalDate.ofInstant(Instant.ofEpochSecond(now()), ZoneId.systemDefault()) > LocalDate.parse(p["until"].asString)) return jo("result" to -5)
        if ((p["max_uses"]?.asInt ?: 0) in 1..accounts.values.count { code in it.promos }) return jo("result" to -6)
        a.promos.add(code); a.bonuses += p["bonuses"].asDouble
        return jo("result" to 1, "bonuses_added" to money(p["bonuses"].asDouble), "bonuses" to money(a.bonuses))
    }

    private fun userAddresses(r: Req): String {
        val a = auth(r) ?: return ""
        val p = lonlat(r["pickup_lon"], r["pickup_lat"])
        return a.saved.filter { !it.hidden && it.addr.city?.id == r.int("city_id") && km(p, doubleArrayOf(it.addr.lon, it.addr.lat)) > 0.05 }
            .sortedByDescending { it.uses }.take(10).joinToString("\n") { it.addr.line(it.id) }
    }

    private fun removeAddress(r: Req): JsonObject {
        val a = auth(r) ?: return jo("result" to -1, "error" to "Требуется повторный вход")
        val s = a.saved.find { it.id.toString() == r.after("city_id")?.trim() && !it.hidden } ?: return jo("result" to 0, "error" to "Адрес не найден")
        s.hidden = true
        return jo("result" to 1)
    }

    private fun checkAddress(r: Req): JsonObject {
        val a = world.check(r.all("").firstOrNull() ?: "", r.int("city_id"))
        return jo("result" to a.precision, "lon" to a.lon, "lat" to a.lat, "boundary" to a.boundary, "city" to a.cityTitle,
            "street" to a.street, "house" to a.house, "title" to a.title, "address" to a.driversAddress)
    }

    private fun addressAt(r: Req): JsonObject {
        val p = lonlat(r["lon"], r["lat"])
        val city = world.cityAt(p)
        val a = world.reverse(p)
        val bare = a.street.isEmpty() && a.title.isEmpty()
        return jo("relation" to if (bare) "" else a.driversAddress, "boundary" to if (bare) "" else a.boundary, "city" to if (bare) "" else a.cityTitle,
            "street" to a.street, "house_number" to a.house, "name" to a.title, "lon" to a.lon, "lat" to a.lat,
            "city_id" to (city?.id ?: -1), "out_of_service" to if (city == null) 1 else 0)
    }

    private fun routeOf(r: Req): JsonObject {
        // There is no road network: the route is the requested points joined by straight legs in
        // order, and the duration assumes 30 km/h. For example, 10 km gives distance 10000 m and
        // duration 1200 s.
        val pts = (r["coords"] ?: "").split(';').map { it.split(',') }.filter { it.size == 2 }.map { lonlat(it[0], it[1]) }
        val d = (1 until pts.size).sumOf { km(pts[it - 1], pts[it]) }
        return jo("routes" to listOf(jo("distance" to Math.round(d * 1000), "duration" to Math.round(d / 30 * 3600),
            "geometry" to jo("type" to "LineString", "coordinates" to pts.map { listOf(it[0], it[1]) }))))
    }

    /** A free car circles its stand: where it is now, and its heading. */
    private fun freePos(c: Car): DoubleArray {
        // Free cars are not tracked but computed from the server clock, including setTime's
        // offset. Each loops an ellipse of 0.002° longitude by 0.001° latitude around its base
        // once every 120 s, shifted in phase by its id. The heading is the bearing to the point
        // 0.05 rad further along.
        val a = (System.currentTimeMillis() / 1000.0 + offset) / 120.0 * 2 * Math.PI + c.id
        val p = doubleArrayOf(c.base[0] + 0.002 * Math.cos(a), c.base[1] + 0.001 * Math.sin(a))
        val q = doubleArrayOf(c.base[0] + 0.002 * Math.cos(a + 0.05), c.base[1] + 0.001 * Math.sin(a + 0.05))
        return doubleArrayOf(p[0], p[1], bearing(p, q))
    }

    private fun nearest(r: Req): JsonObject {
        val city = world.city(r.int("city_id")) ?: return jo("nearest_drivers" to listOf<Any>())
        val p = lonlat(r["lon"], r["lat"])
        val busy = orders.values.filter { it.status in 1..3 }.mapNotNull { it.car?.id }
        return jo("nearest_drivers" to cars.filter { it.cityId == city.id && it.id !in busy }.map { it to freePos(it) }
            .filter { km(p, it.second) < 5 }.sortedBy { km(p, it.second) }
            .map { (c, q) -> jo("" to c.id, "lon" to r6(q[0]), "lat" to r6(q[1]), "bearing" to Math.round(q[2])) })
    }

    private fun addCard(r: Req): JsonObject {
        val a = auth(r) ?: return jo("result" to -1, "error" to "Требуется повторный вход")
        val city = world.city(r.int("city_id"))
        if (city == null || "CARD" !in city.payments) return jo("result" to 0, "error" to "Оплата картой в этом городе недоступна")
        val token = hex(8); cardPages[token] = CardPage(a.phone)
        return jo("result" to 1, "url" to "http://${r.host}/bank/card?id=$token")
    }

    /** The bank's card page: a form whose data wait for the bank (bindCard); then finish.html, which closes the app's screen. */
    private fun bank(r: Req): Resp? {
        val id = r["id"] ?: ""
        val page = cardPages[id] ?: return html("<p>Сессия оплаты не найдена или устарела.</p>")
        return when (r.path) {
            "/bank/card" -> html("<h3>Привязка карты</h3><form method=\"post\" action=\"/bank/pay\"><input type=\"hidden\" name=\"id\" value=\"$id\">" +
                "<p>Номер карты<br><input name=\"pan\" inputmode=\"numeric\"></p><p>Срок действия (ММ/ГГ)<br><input name=\"exp\"></p>" +
                "<p>Владелец<br><input name=\"holder\"></p><p><button type=\"submit\">Привязать</button></p></form>")
            "/bank/pay" -> {
                page.pan = r["pan"] ?: ""; page.exp = r["exp"] ?: ""; page.holder = (r["holder"] ?: "").uppercase()
                Resp(302, "text/plain", ByteArray(0), "/bank/finish.html?id=$id")
            }
            "/bank/finish.html" -> html("<p>Данные карты переданы в банк. Карта появится в приложении после подтверждения.</p>")
            else -> null
        }
    }

    private fun orderJson(o: Order, single: Boolean, withRoute: Boolean): JsonObject {
        val city = world.city(o.cityId)!!; val car = o.car
        val j = jo("" to o.id, "status" to o.status, "timestamp" to now(), "city_id" to o.cityId,
            "create_time" to o.createTime, "create_time2" to date(o.createTime), "order_time_str" to if (o.orderTime > 0) date(o.orderTime) else "",
            "find_driver_time" to if (o.receiveTime > 0) o.receiveTime - o.createTime else 0, "driver_receive_time" to o.receiveTime,
            "boarding_time" to o.boardingMin, "free_waiting" to city.tf("free_waiting").toInt(),
            "boarding_time2" to o.arriveTime, "boarding_time3" to o.startTime, "fix_price" to if (o.fixPrice > 0) o.fixPrice + o.bonuses else 0.0, "total" to o.total,
            "has_receipts" to if (o.receipts.isEmpty()) 0 else 1, "comment" to o.comment, "entrance" to o.entrance, "discount" to o.bonuses,
            "marka" to (car?.s("marka") ?: ""), "model" to (car?.s("model") ?: ""), "nomer" to (car?.s("nomer") ?: ""), "color" to (car?.s("color") ?: ""),
            "addresses" to o.stops.map { s ->
                jo("address" to s.text.ifBlank { if (s.lon != 0.0 || s.lat != 0.0) f6(s.lat) + ", " + f6(s.lon) else "" }, "boundary" to s.boundary,
                    "city" to s.city, "street" to s.street, "house" to s.house, "title" to s.title, "lon" to s.lon, "lat" to s.lat)
            },
            "car_options" to o.options.mapNotNull { city.option(it) }.map { jo("title" to it["title"]) })
        o.feedback?.let { f ->
            j.add("feedback", jo("feedback" to if (f.value > 0) "positive" else "negative", "text" to f.text,
                "bad_options" to f.fails.joinToString(","), "ban_driver" to if (f.banDriver) "1" else "0"))
        }
        if (single) {
            val (p, b) = carNow(o)
            j.add("last_lat", je(p?.get(1) ?: 0.0)); j.add("last_lon", je(p?.get(0) ?: 0.0)); j.add("last_bearing", je(Math.round(b)))
            val pickup = points(o).firstOrNull()
            if (withRoute && o.status == 1 && p != null && pickup != null) j.add("taxi_route", je(listOf(listOf(p[0], p[1]), listOf(pickup[0], pickup[1]))))
        }
        return j
    }

    private fun points(o: Order): List<DoubleArray> {
        val city = world.city(o.cityId)!!
        return o.stops.mapNotNull { world.point(it.text, doubleArrayOf(it.lon, it.lat), city) }
    }

    /** Where the order's car is: on its way to the pickup (1), there (2), along the stops at 30 km/h (3), at the end (4). */
    private fun carNow(o: Order): Pair<DoubleArray?, Double> {
        val pts = points(o); val from = o.carFrom
        if (pts.isEmpty() || from == null) return null to 0.0
        return when (o.status) {
            // The assigned car is not tracked either: it slides in a straight line from where it
            // was taken toward the pickup. It reaches at most 95% of the way once boardingMin has
            // passed and waits there until arrive is called. Halfway through a 10-minute boarding
            // time it is at 50%.
            1 -> lerp(from, pts[0], min(0.95, (now() - o.receiveTime) / (o.boardingMin * 60.0))).map(::r6).toDoubleArray() to bearing(from, pts[0])
            2 -> pts[0] to 0.0
            3 -> {
                // During the ride the car moves along the stops at a fixed 30 km/h. After 10
                // minutes it has covered 5 km, so with a 3 km first leg it is 2 km into the
                // second.
                var left = (now() - o.startTime) * 30.0 / 3600
                for (i in 1 until pts.size) {
                    val d = km(pts[i - 1], pts[i])
                    if (left < d) return lerp(pts[i - 1], pts[i], left / d).map(::r6).toDoubleArray() to bearing(pts[i - 1], pts[i])
                    left -= d
                }
                pts.last() to 0.0
            }
            4 -> pts.last() to 0.0
            else -> null to 0.0
        }
    }

    private fun currentOrders(r: Req): JsonObject {
        val a = auth(r) ?: return jo("orders" to listOf<Any>(), "error_code" to 1)
        val mine = orders.values.filter { it.phone == a.phone }
        return when {
            r.has("active") -> jo("orders" to mine.filter { it.status in listOf(0, 1, 2, 3, 7) }.reversed().map { orderJson(it, false, false) })
            r.has("complete") -> {
                val page = max(r.int("page"), 1)
                jo("orders" to mine.filter { it.status == 4 || it.status == 5 }.sortedWith(compareByDescending<Order> { it.createTime }.thenByDescending { it.id })
                    .drop((page - 1) * 15).take(15).map { orderJson(it, false, false) })
            }
            else -> jo("orders" to listOfNotNull(owned(r, a, r.after("key")?.trim()?.toLongOrNull())).map { orderJson(it, true, r["taxi_route"] == "1") })
        }
    }

    private fun receipts(r: Req): JsonObject {
        val a = auth(r) ?: return jo("error" to "Требуется повторный вход")
        val o = owned(r, a, r.long("order_id")) ?: return jo("error" to "Заказ не найден")
        val org = world.city(o.cityId)!!.j["org"].asJsonObject
        return jo("receipts" to o.receipts.map { c ->
            jo("" to c.id, "cash_sum" to c.cash, "cashless_sum" to c.cashless, "org_title" to org["title"], "supplier_inn" to o.car!!.s("inn"),
                "supplier_title" to o.car!!.s("driver"), "check_date" to c.date, "fn_serial" to c.fn, "doc_n" to c.docN, "fiscal_sign" to c.sign,
                "payment_subject" to "Услуга по перевозке пассажира", "ofd_title" to org["ofd"])
        })
    }

    private fun feedback(r: Req): JsonObject {
        fun no(e: String) = jo("result" to 0, "error" to e)
        val a = auth(r) ?: return jo("result" to -1, "error" to "Требуется повторный вход")
        val o = owned(r, a, r.long("order_id")) ?: return no("Заказ не найден")
        if (o.status != 4) return no("Поездка ещё не завершена")
        if (o.feedback != null) return no("Отзыв об этой поездке уже получен")
        if (now() > o.createTime + 7 * 86400) return no("Срок для отзыва истёк")
        val v = r.int("feedback"); if (v != 1 && v != -1) return no("Неверная оценка")
        val known = world.j["driver_fails"].asJsonArray.map { it.asJsonObject["id"].asInt }
        o.feedback = Feedback(v, r["feedback_text"] ?: "", if (v < 0) r.all("fail[]").mapNotNull { it.toIntOrNull() }.filter { it in known } else listOf(), r["ban_driver"] == "1")
        return jo("result" to 1)
    }

    private fun rideTime(r: Req) = listOf("year", "month", "day", "hour", "minute").map { r.int(it) }
    private fun rideHour(t: List<Int>) = if (t[0] > 0) t[3] else LocalDateTime.ofInstant(Instant.ofEpochSecond(now()), ZoneId.systemDefault()).hour

    private fun distance(r: Req): JsonObject {
        val city = world.city(r.int("city_id")) ?: return jo()
        val stops = ArrayList<Pair<String, DoubleArray?>>()
        for ((k, v) in r.pairs) {
            if (k == "") stops.add(v to null)
            else if (k == "lonlat[]" && stops.isNotEmpty()) stops[stops.size - 1] = stops.last().first to v.split(';').let { lonlat(it[0], it.getOrNull(1)) }
        }
        val t = rideTime(r)
        val q = world.quote(city, stops, t, rideHour(t))
        val o = jo("distance" to (q?.dist ?: 0.0), "distance_suburb" to (q?.suburb ?: 0.0), "min_price" to city.tf("min_price"),
            "rounding" to city.rounding, "is_zonal" to "0", "idle_speed" to 0, "idle_start_after_seconds" to 0)
        if (q != null) {
            val k = if (q.final) "fix_price" else "pre_price"
            o.addProperty(k, q.text); o.addProperty(k + "_raw", q.raw); o.addProperty("", q.sum)
        }
        auth(r)?.let { o.addProperty("bonuses", it.bonuses) }
        return o
    }

    /** Reads and checks the stops, payment, price and time of add_order into o; an error text, or null. */
    private fun applyOrder(o: Order, r: Req, a: Account, city: City): String? {
        val parts = ArrayList<HashMap<String, String>>(); var sum: String? = null; var prev = ""
        for ((k, v) in r.pairs) {
            when {
                k == "boundary[]" -> parts.add(hashMapOf(k to v))
                k.endsWith("[]") && k != "car_option[]" -> parts.lastOrNull()?.put(k, v)
                k == "" && prev == "precision[]" -> parts.lastOrNull()?.put("", v)
                k == "" && prev in listOf("fix_price", "pre_price", "delta_price") -> sum = v
            }
            prev = k
        }
        val stops = parts.map { m ->
            val ll = (m["lonlat[]"] ?: "").split(';').let { lonlat(it[0], it.getOrNull(1)) }
            val p = listOf("boundary[]", "city[]", "street[]", "house[]", "title[]").map { m[it] ?: "" }
            Stop(p[0], p[1], p[2], p[3], p[4], m["precision[]"]?.toIntOrNull() ?: if (p.all { it.isEmpty() }) 4 else 1, m[""] ?: "", ll[0], ll[1])
        }
        if (stops.isEmpty()) return "Укажите адрес подачи"
        if (world.point(stops[0].text, doubleArrayOf(stops[0].lon, stops[0].lat), city) == null) return "Адрес подачи не найден"
        val t = rideTime(r)
        var at = 0L
        if (t[0] > 0) {
            at = try { LocalDateTime.of(t[0], t[1], t[2], t[3], t[4]).atZone(ZoneId.systemDefault()).toEpochSecond() } catch (e: java.time.DateTimeException) { return "Неверное время поездки" }
            if (at < now()) return "Время поездки уже прошло"
        }
        val priceText = r["fix_price"] ?: r["pre_price"]
        val q = world.quote(city, stops.map { it.text to doubleArrayOf(it.lon, it.lat) }, t, rideHour(t))
        if (!priceText.isNullOrEmpty() && (q == null || q.text != priceText || q.sum != sum)) return "Стоимость поездки изменилась, обновите цену"
        val base = if (priceText.isNullOrEmpty()) 0.0 else q!!.raw
        val ids = r.all("car_option[]").mapNotNull { it.trim().toLongOrNull() }.distinct()
        if (ids.any { city.option(it) == null }) return "Опция недоступна в этом городе"
        val pay = r["payment_type"] ?: ""
        when (pay) {
            "CASH" -> if ("CASH" !in city.payments && ids.none { city.option(it)!!["is_payment"]?.asInt == 1 }) return "Оплата наличными недоступна"
            "CARD" -> if ("CARD" !in city.payments || a.cards.none { it.id == r["card_binding_id"] }) return "Карта не найдена"
            "ACCOUNT" -> if ("ACCOUNT" !in city.payments || a.cashless.none { it.id == r["cashless_account_id"] && it.cityId == city.id }) return "Безналичный счёт не найден"
            else -> return "Выберите способ оплаты"
        }
        val bon = dbl(r["bonuses"]) ?: 0.0
        if (bon < 0 || bon > a.bonuses + 1e-6) return "Недостаточно бонусов"
        val delta = dbl(r["delta_price"]) ?: 0.0
        var price = base
        ids.forEach { val op = city.option(it)!!; price += op["price_fix"].asDouble + base * op["price_percent"].asDouble / 100 }
        val rounded = if (base > 0) city.round(max(0.0, price - bon)) else 0.0
        if (delta != 0.0) {
            val lim = if (delta > 0) "max" else "min"
            val byPrice = city.num("${lim}_delta_price"); val byPercent = city.num("${lim}_delta_percent"); val d = Math.abs(delta)
            if (rounded <= 0 || rounded + delta <= 0 || (byPrice == 0.0 && byPercent == 0.0) ||
                (byPrice != 0.0 && d > Math.abs(byPrice) + 1e-6) || (byPercent != 0.0 && d / rounded * 100 > Math.abs(byPercent) + 1e-6)) return "Недопустимое изменение цены"
        }
        a.bonuses -= bon
        o.cityId = city.id; o.stops = stops; o.payment = pay; o.options = ids; o.bonuses = bon; o.delta = delta
        o.cardId = if (pay == "CARD") r["card_binding_id"] ?: "" else ""
        o.cashlessId = if (pay == "ACCOUNT") r["cashless_account_id"] ?: "" else ""
        o.fixPrice = if (base > 0) rounded + delta else 0.0
        o.entrance = r["entrance"] ?: ""; o.pushToken = r["push_token"] ?: ""; o.comment = r["comment"] ?: ""
        o.orderTime = at; o.status = if (at > 0) 7 else 0
        return null
    }

    private fun addOrder(r: Req): JsonObject {
        val a = auth(r) ?: return jo("error" to "Требуется повторный вход")
        val city = world.city(r.int("city_id")) ?: return jo("error" to "Город не обслуживается")
        val o = Order(nextOrder, a.phone)
        applyOrder(o, r, a, city)?.let { return jo("error" to it) }
        o.createTime = now()
        o.client = listOf("client_version", "client_type", "sdk_int", "sdk", "manufacturer", "model").associateWith { r[it] ?: "" }
        orders[nextOrder++] = o
        for (s in o.stops) {
            if (s.street.isEmpty() && s.title.isEmpty()) continue
            val c = world.cities.find { it.title == s.city } ?: city
            val type = c.places.find { it.title == s.title }?.type ?: if (s.house.isNotEmpty()) "house" else "street"
            val old = a.saved.find { it.addr.city == c && it.addr.street == s.street && it.addr.house == s.house && it.addr.title == s.title }
            if (old != null) { old.uses++; old.hidden = false }
            else a.saved.add(Saved(nextSaved++, Addr(c, s.street, s.house, s.title, type, s.lon, s.lat, if (s.house.isEmpty() && s.title.isEmpty()) 2 else 1)))
        }
        return jo("order_id" to o.id)
    }

    private fun cancel(r: Req): JsonObject {
        val a = auth(r) ?: return jo("error" to "Требуется повторный вход", "error_code" to 1)
        val o = owned(r, a, r.after("lang")?.trim()?.toLongOrNull()) ?: return jo("error" to "Заказ не найден", "error_code" to 2)
        if (o.status !in listOf(0, 1, 2, 7)) return jo("error" to if (o.status == 3) "Поездка уже началась" else "Заказ уже закрыт", "error_code" to 3)
        o.status = 5; o.endTime = now(); a.bonuses += o.bonuses; o.bonuses = 0.0
        return jo()
    }

    /** Pages by id: 2 is the tariffs, made from each city's tariff; the others are the data file's HTML. */
    private fun page(r: Req): JsonObject {
        val id = r["id"]?.trim() ?: ""
        val body = if (id == "2") world.cities.joinToString("") { c ->
            val cur = if (c.j["currency"].asString == "RUR") "₽" else c.j["currency"].asString
            fun row(k: String, v: String) = "<tr><td>$k</td><td>$v</td></tr>"
            "<h2>${c.title}</h2><table>" + row("Посадка", "${money(c.tf("boarding"))} $cur") + row("1 км по городу", "${money(c.tf("per_km"))} $cur") +
                row("1 км за городом", "${money(c.tf("per_km_suburb"))} $cur") + row("Остановка в пути", "${money(c.tf("per_stop"))} $cur") +
                row("Минимальная стоимость", "${money(c.tf("min_price"))} $cur") + row("Бесплатное ожидание", "${money(c.tf("free_waiting"))} мин") + row("Минута ожидания", "${money(c.tf("waiting"))} $cur") +
                row("Ночью (22:00–06:00)", "+${money(c.tf("night_percent"))}%") + row("Бонусы за поездку", "${money(c.tf("bonus_percent"))}%") +
                c.options.filter { it["is_payment"] == null }.joinToString("") {
                    row(it["title"].asString, listOfNotNull(it["price_fix"].asDouble.takeIf { v -> v > 0 }?.let { v -> "${money(v)} $cur" },
                        it["price_percent"].asDouble.takeIf { v -> v > 0 }?.let { v -> "+${money(v)}%" }).joinToString(" "))
                } + "</table>"
        } else world.j["pages"].asJsonObject[id]?.asString
        return if (body == null) jo("error" to "Страница не найдена") else jo("body" to body)
    }
}

fun main(args: Array<String>) {
    val s = StubServer(args.getOrNull(1) ?: "stubs/server/data.json").start(args.getOrNull(0)?.toInt() ?: 8280)
    println("[stub] taxi backend stand-in at ${s.url}")
    Thread.currentThread().join()
}
