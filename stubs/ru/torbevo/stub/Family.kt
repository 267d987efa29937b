// Stand-in for the family REST server, for tests and local runs: the family's state, kept in memory,
// seeded from seed.json, and every answer of the API computed from it (StubServer does the HTTP).
package ru.torbevo.stub

import kotlinx.serialization.json.*
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.Period
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.cos
import kotlin.math.hypot

/** An error answer: HTTP status and its detail. */
class HttpError(val code: Int, message: String) : Exception(message)

fun fail(code: Int, message: String): Nothing = throw HttpError(code, message)

/** JSON of plain values: null, numbers, booleans, strings, maps, lists and JsonElements. */
fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map(::j))
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { it.first to j(it.second) })
fun JsonObject.s(k: String) = (get(k) as? JsonPrimitive)?.contentOrNull
fun JsonObject.i(k: String) = (get(k) as? JsonPrimitive)?.intOrNull
fun JsonObject.d(k: String) = (get(k) as? JsonPrimitive)?.doubleOrNull
fun JsonObject.b(k: String) = (get(k) as? JsonPrimitive)?.booleanOrNull
private fun JsonObject.list(k: String) = (get(k) as? JsonArray)?.map { it.jsonObject } ?: emptyList()
private fun JsonObject.need(k: String) = s(k)?.trim()?.takeIf { it.isNotEmpty() } ?: fail(400, "$k is required")
private fun JsonObject.needInt(k: String) = i(k) ?: fail(400, "$k is required")

class Account(val id: Int, val username: String, val password: String, val first: String, val last: String, val email: String)
class Kid(val id: Int, var name: String, val lastName: String, val birthDate: String?, val color: String, var pin: String?,
          var balance: Int, val streak: Int, val streakRecord: Int, val screenBase: Int, val screenCap: Int, val eyeCare: JsonElement?) {
    val screenUsed = mutableMapOf<LocalDate, Int>(); val bonus = mutableMapOf<LocalDate, Int>()
    val moods = mutableMapOf<LocalDate, String>(); val answers = sortedMapOf<LocalDate, Pair<String, String>>()
    var battery: Int? = null; var charging: Boolean? = null; var lastSeen: Instant? = null
    var lat: Double? = null; var lng: Double? = null; var inZones = setOf<Int>()
}
class Task(val id: Int, val kid: Kid, val title: String, val description: String, val points: Int, val category: String, val kind: String)
class Completion(val id: Int, val task: Task, val date: LocalDate, var status: String)
class Reward(val id: Int, val title: String, val description: String, val icon: String, val kind: String, val cost: Int)
class Redemption(val id: Int, val kid: Kid, val reward: Reward, var status: String, val at: Instant)
class Goal(val id: Int, val kid: Kid, val title: String, val icon: String, val target: Int, var saved: Int)
class Zone(val id: Int, val kid: Kid, val name: String, val kind: String, val address: String, val lat: Double, val lng: Double, val radius: Int)
class ZoneEvent(val id: Int, val kid: Kid, val zone: String, val kind: String, val at: Instant)
class Row(val id: Int, val kid: Kid, val day: Int, val start: String, val end: String?, val lesson: Boolean, val o: JsonObject)
class Homework(val id: Int, val kid: Kid, val subject: String, val title: String, val due: LocalDate, var status: String)
class Exam(val id: Int, val kid: Kid, val subject: String, val title: String, val date: LocalDate)
class Challenge(val id: Int, val kid: Kid, val o: JsonObject, val target: Int, val minutes: Int, var done: Int)
class Wish(val id: Int, val kid: Kid, val title: String, val note: String, var status: String, val at: Instant)
class Msg(val id: Int, val kid: Kid, val fromParent: Boolean, val text: String, val at: Instant, var read: Boolean)
class Note(val id: Int, val kind: String, val title: String, val body: String, val kid: Kid?, val at: Instant, var read: Boolean = false)
class Command(val id: Int, val kid: Kid, val kind: String, val payload: String, var status: String, val at: Instant)
class Sos(val id: Int, val kid: Kid, val note: String, val at: Instant, var acked: Boolean = false)

class Family(seed: JsonObject) {
    private val today: LocalDate get() = LocalDate.now()
    private val now: Instant get() = Instant.now().truncatedTo(ChronoUnit.SECONDS)
    private var seq = 1000
    private fun next() = ++seq
    /** Changes with every change of the family's state (parent/live's stamp). */
    var version = 1
    var refreshes = 0
    var familyCode = seed.s("family_code")!!
    var question = seed.s("question")!!
    var appVersion = seed["app_version"]!!.jsonObject
    var subscription = seed["subscription"]!!.jsonObject
    private val skills = seed["skills"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content }

    val accounts = mutableListOf(seed["parent"]!!.jsonObject.let {
        Account(it.i("id")!!, it.s("username")!!, it.s("password")!!, it.s("first_name") ?: "", it.s("last_name") ?: "", it.s("email") ?: "")
    })
    val access = mutableMapOf<String, Account>()
    private val refresh = mutableMapOf<String, Account>()
    private val devices = mutableMapOf<String, Kid>()

    val kids = seed.list("children").map {
        Kid(it.i("id")!!, it.s("first_name")!!, it.s("last_name") ?: "", it.s("birth_date"), it.s("color")!!, it.s("pin"),
            it.i("balance") ?: 0, it.i("streak") ?: 0, it.i("streak_record") ?: 0, it.i("screen_base") ?: 60,
            it.i("screen_cap") ?: 180, it["eye_care"]).apply {
            screenUsed[today] = it.i("screen_used") ?: 0
            battery = it.i("battery"); charging = it.b("charging"); lat = it.d("lat"); lng = it.d("lng")
        }
    }.toMutableList()
    private fun kid(id: Int?) = kids.find { it.id == id } ?: fail(404, "no child $id")
    val tasks = seed.list("tasks").map {
        Task(it.i("id")!!, kid(it.i("child")), it.s("title")!!, it.s("description") ?: "", it.i("points")!!, it.s("category") ?: "other", it.s("kind") ?: "daily")
    }.toMutableList()
    val completions = seed.list("completions").map { c ->
        Completion(c.i("id")!!, tasks.first { it.id == c.i("task") }, today.minusDays(c.i("days_ago")!!.toLong()), c.s("status")!!)
    }.toMutableList()
    val rewards = seed.list("rewards").map {
        Reward(it.i("id")!!, it.s("title")!!, it.s("description") ?: "", it.s("icon") ?: "🎁", it.s("kind") ?: "experience", it.i("cost")!!)
    }.toMutableList()
    val redemptions = mutableListOf<Redemption>()
    val goals = seed.list("goals").map { Goal(it.i("id")!!, kid(it.i("child")), it.s("title")!!, it.s("icon") ?: "🎯", it.i("target")!!, it.i("saved") ?: 0) }
    val zones = seed.list("zones").map {
        Zone(it.i("id")!!, kid(it.i("child")), it.s("name")!!, it.s("kind") ?: "other", it.s("address") ?: "", it.d("lat")!!, it.d("lng")!!, it.i("radius_m") ?: 150)
    }
    val zoneEvents = mutableListOf<ZoneEvent>()
    private val rows = (seed.list("lessons").map { true to it } + seed.list("activities").map { false to it }).mapIndexed { n, (lesson, it) ->
        Row(n + 1, kid(it.i("child")), it.i("day")!!, it.s("start")!!, it.s("end"), lesson, it)
    }
    val homework = seed.list("homework").map {
        Homework(it.i("id")!!, kid(it.i("child")), it.s("subject")!!, it.s("title")!!, today.plusDays(it.i("due_in")!!.toLong()), it.s("status") ?: "todo")
    }
    private val exams = seed.list("tests").map { Exam(it.i("id")!!, kid(it.i("child")), it.s("subject")!!, it.s("title")!!, today.plusDays(it.i("in_days")!!.toLong())) }
    val challenges = seed.list("challenges").map { Challenge(it.i("id")!!, kid(it.i("child")), it, it.i("target")!!, it.i("reward_minutes")!!, it.i("done") ?: 0) }
    val wishes = seed.list("wishes").map { Wish(it.i("id")!!, kid(it.i("child")), it.s("title")!!, it.s("note") ?: "", it.s("status") ?: "sent", now) }.toMutableList()
    val chat = seed.list("chat").map { Msg(next(), kid(it.i("child")), it.b("from_parent")!!, it.s("text")!!, now, it.b("read") ?: false) }.toMutableList()
    val notes = seed.list("notifications").map { Note(next(), it.s("kind") ?: "info", it.s("title")!!, it.s("body") ?: "", null, now) }.toMutableList()
    val commands = mutableListOf<Command>()
    val sos = mutableListOf<Sos>()

    init {
        seed.list("answers").forEach { kid(it.i("child")).answers[today.minusDays(it.i("days_ago")!!.toLong())] = it.s("question")!! to it.s("answer")!! }
        kids.forEach { it.inZones = zonesAt(it) }
    }

    // ---- auth ----
    private fun tokens(a: Account): JsonObject {
        val acc = "a-${UUID.randomUUID()}"; val ref = "r-${UUID.randomUUID()}"
        access[acc] = a; refresh[ref] = a
        return obj("access" to acc, "refresh" to ref)
    }

    fun deviceKid(token: String?) = devices[token ?: ""]

    // ---- helpers ----
    private fun note(kind: String, kid: Kid?, title: String, body: String = "") { notes += Note(next(), kind, title, body, kid, now) }
    private fun ok(message: String? = null) = obj("ok" to true, "message" to message)
    private fun kidChild(k: Kid) = obj("id" to k.id, "name" to k.name, "color" to k.color)
    private fun screen(k: Kid): JsonObject {
        val available = minOf(k.screenCap, k.screenBase + (k.bonus[today] ?: 0)); val used = k.screenUsed[today] ?: 0
        return obj("available" to available, "used" to used, "left" to maxOf(0, available - used), "base" to k.screenBase, "cap" to k.screenCap)
    }
    /** The task's current completion: today's for a daily task, the latest otherwise. */
    private fun completionOf(t: Task) = completions.lastOrNull { it.task == t && (t.kind != "daily" || it.date == today) }
    private fun pending(k: Kid? = null) = completions.filter { it.status == "pending" && (k == null || it.task.kid == k) }
    private fun approved(k: Kid) = completions.filter { it.status == "approved" && it.task.kid == k }
    private fun goalJson(g: Goal) = obj("id" to g.id, "title" to g.title, "icon" to g.icon, "target" to g.target, "saved" to g.saved,
        "progress" to if (g.target > 0) minOf(100, g.saved * 100 / g.target) else 0)
    private fun kidTasks(k: Kid) = tasks.filter { it.kid == k }.map { t ->
        val c = completionOf(t)
        obj("id" to t.id, "title" to t.title, "category" to t.category, "points" to t.points, "status" to c?.status, "completion_id" to c?.id)
    }
    private fun dashboard(k: Kid) = obj("child" to kidChild(k), "balance" to k.balance, "streak" to k.streak, "screen" to screen(k),
        "tasks" to kidTasks(k), "pending_count" to pending(k).size, "approved_count" to approved(k).count { it.date == today },
        "goals" to goals.filter { it.kid == k }.map(::goalJson), "mood_today" to k.moods[today],
        "bonus_minutes_today" to (k.bonus[today] ?: 0), "eye_care" to k.eyeCare,
        "challenges" to challenges.filter { it.kid == k }.map(::challengeJson),
        "question" to obj("text" to question, "my_answer" to (k.answers[today]?.second ?: "")))
    private fun challengeJson(c: Challenge) = JsonObject(c.o - "child" - "done" - "id" + obj("id" to c.id, "done" to c.done,
        "progress" to minOf(100, c.done * 100 / c.target)))
    private fun taskJson(t: Task) = obj("id" to t.id, "child" to t.kid.id, "child_name" to t.kid.name, "title" to t.title,
        "description" to t.description, "points" to t.points, "category" to t.category, "kind" to t.kind, "is_active" to true)
    private fun rewardJson(r: Reward) = obj("id" to r.id, "title" to r.title, "description" to r.description, "icon" to r.icon,
        "kind" to r.kind, "cost" to r.cost, "is_active" to true)
    private fun redemptionJson(r: Redemption) = obj("id" to r.id, "child" to r.kid.id, "child_name" to r.kid.name, "reward" to r.reward.id,
        "cost" to r.reward.cost, "status" to r.status, "created_at" to r.at)
    private fun noteJson(n: Note) = obj("id" to n.id, "kind" to n.kind, "title" to n.title, "body" to n.body, "is_read" to n.read,
        "created_at" to n.at, "child_name" to n.kid?.name)
    private fun commandJson(c: Command) = obj("id" to c.id, "child" to c.kid.id, "kind" to c.kind, "payload" to c.payload,
        "status" to c.status, "created_at" to c.at)
    private fun childJson(k: Kid) = obj("id" to k.id, "first_name" to k.name, "last_name" to k.lastName, "display_name" to k.name,
        "birth_date" to k.birthDate, "age" to k.birthDate?.let { Period.between(LocalDate.parse(it), today).years }, "avatar_color" to k.color)
    private fun msgJson(m: Msg, parentSide: Boolean) = obj("id" to m.id, "me" to (m.fromParent == parentSide), "text" to m.text, "ts" to m.at, "read" to m.read)
    private fun sosJson(s: Sos) = obj("id" to s.id, "child" to s.kid.name, "child_id" to s.kid.id, "note" to s.note, "ts" to s.at,
        "ago" to "${ChronoUnit.MINUTES.between(s.at, now)} мин назад", "has_geo" to (s.kid.lat != null))
    private fun eventJson(e: ZoneEvent) = obj("id" to e.id, "zone" to e.zone, "kind" to e.kind, "created_at" to e.at,
        "time" to LocalTime.ofInstant(e.at, ZoneId.systemDefault()).truncatedTo(ChronoUnit.MINUTES))
    private fun activeSos() = sos.lastOrNull { !it.acked }?.let(::sosJson)
    private fun unreadFromKid(k: Kid) = chat.count { it.kid == k && !it.fromParent && !it.read }
    private fun currentZone(k: Kid) = zones.firstOrNull { it.id in k.inZones }?.let { obj("id" to it.id, "name" to it.name, "kind" to it.kind) }
    private fun zonesAt(k: Kid): Set<Int> {
        val lat = k.lat ?: return emptySet(); val lng = k.lng ?: return emptySet()
        // metres on a local flat projection: enough for zones of a few hundred metres
        return zones.filter { it.kid == k && hypot((it.lat - lat) * 111_320, (it.lng - lng) * 111_320 * cos(Math.toRadians(lat))) <= it.radius }
            .map { it.id }.toSet()
    }
    private fun questionJson(k: Kid) = obj("question" to question, "my_answer" to (k.answers[today]?.second ?: ""),
        "history" to k.answers.entries.reversed().map { (d, qa) -> obj("date" to d, "question" to qa.first, "answer" to qa.second) })

    /** Test hook and endpoint alike: a child's SOS for the parent. */
    fun raiseSos(kidId: Int, note: String): Int {
        val s = Sos(next(), kid(kidId), note, now); sos += s
        note("sos", s.kid, "SOS от ${s.kid.name}", note)
        return s.id
    }

    /** Endpoints open to all and the parent's (Bearer) endpoints. */
    fun parentApi(key: String, id: Int, q: Map<String, String>, b: JsonObject): JsonElement = when (key) {
        "POST auth/register" -> {
            val username = b.need("username"); b.need("password")
            if (accounts.any { it.username == username }) fail(400, "username taken")
            Account(next(), username, b.s("password")!!, b.s("first_name") ?: "", b.s("last_name") ?: "", b.s("email") ?: "").let {
                accounts += it
                obj("id" to it.id, "username" to it.username, "first_name" to it.first, "last_name" to it.last, "email" to it.email)
            }
        }
        "POST auth/token" -> tokens(accounts.find { it.username == b.s("username") && it.password == b.s("password") } ?: fail(401, "bad credentials"))
        "POST auth/refresh" -> {
            val ref = b.s("refresh") ?: ""; val a = refresh[ref] ?: fail(401, "bad refresh token")
            refreshes++
            val acc = "a-${UUID.randomUUID()}"; access[acc] = a
            obj("access" to acc, "refresh" to ref)
        }
        "POST devices/login" -> {
            val k = kids.find { b.s("family_code") == familyCode && it.pin != null && it.pin == b.s("pin") } ?: fail(401, "bad code or PIN")
            val token = "d-${UUID.randomUUID()}"; devices[token] = k; k.lastSeen = now
            JsonObject(dashboard(k) + ("token" to JsonPrimitive(token)))
        }
        "GET overview" -> obj("children" to kids.map { k ->
            obj("id" to k.id, "name" to k.name, "color" to k.color, "balance" to k.balance, "streak" to k.streak, "screen" to screen(k),
                "tasks_total" to tasks.count { it.kid == k }, "tasks_approved" to approved(k).count { it.date == today },
                "pending" to pending(k).map { obj("id" to it.id, "task_id" to it.task.id, "title" to it.task.title, "points" to it.task.points, "category" to it.task.category) },
                "device" to obj("battery" to k.battery, "charging" to k.charging, "last_seen" to k.lastSeen),
                "current_zone" to currentZone(k), "wishes_pending" to wishes.count { it.kid == k && it.status == "sent" },
                "question_answered" to (today in k.answers))
        }, "pending_total" to pending().size, "unread_notifications" to notes.count { !it.read },
            "notifications" to notes.reversed().take(10).map(::noteJson), "queued_commands" to commands.count { it.status == "queued" },
            "family_code" to familyCode, "server_time" to now, "wishes_pending" to wishes.count { it.status == "sent" },
            "question" to obj("text" to question, "answers" to kids.map { k ->
                obj("child_id" to k.id, "child" to k.name, "answered" to (today in k.answers), "answer" to (k.answers[today]?.second ?: ""))
            }), "sos" to activeSos(), "available_all" to kids.sumOf { it.balance }, "screen_left_min" to kids.sumOf { screen(it).i("left")!! })
        "GET parent/live" -> obj("stamp" to "v$version", "pending_total" to pending().size, "unread_notifications" to notes.count { !it.read },
            "rewards_pending" to redemptions.count { it.status == "requested" }, "wishes_pending" to wishes.count { it.status == "sent" },
            "queued_commands" to commands.count { it.status == "queued" }, "chat_unread" to kids.associate { it.id to unreadFromKid(it) },
            "devices" to kids.map { k ->
                obj("child_id" to k.id, "online" to (k.lastSeen?.isAfter(now.minusSeconds(120)) == true), "battery" to k.battery,
                    "charging" to (k.charging == true))
            }, "server_time" to now, "sos" to activeSos())
        "GET tasks" -> tasks.filter { q["child"] == null || it.kid.id == q["child"]?.toInt() }.map(::taskJson).let(::j)
        "POST tasks" -> {
            val k = kid(b.i("child")); val points = b.needInt("points"); if (points < 0) fail(400, "points < 0")
            taskJson(Task(next(), k, b.need("title"), b.s("description") ?: "", points, b.s("category") ?: "other", b.s("kind") ?: "daily").also { tasks += it })
        }
        "PATCH task-completions/#" -> {
            val c = completions.find { it.id == id } ?: fail(404, "no completion $id")
            val status = b.s("status"); if (status != "approved" && status != "rejected") fail(400, "status: approved|rejected")
            if (c.status != "pending") fail(409, "already ${c.status}")
            c.status = status; if (status == "approved") c.task.kid.balance += c.task.points
            obj("id" to c.id, "task" to c.task.id, "task_title" to c.task.title, "task_points" to c.task.points, "task_category" to c.task.category,
                "child" to c.task.kid.id, "child_name" to c.task.kid.name, "date" to c.date, "status" to c.status,
                "points" to if (status == "approved") c.task.points else 0)
        }
        "GET rewards" -> j(rewards.map(::rewardJson))
        "POST rewards" -> {
            val cost = b.needInt("cost"); if (cost < 0) fail(400, "cost < 0")
            rewardJson(Reward(next(), b.need("title"), b.s("description") ?: "", b.s("icon") ?: "🎁", b.s("kind") ?: "experience", cost).also { rewards += it })
        }
        "GET redemptions" -> j(redemptions.filter { q["child"] == null || it.kid.id == q["child"]?.toInt() }.map(::redemptionJson))
        "PATCH redemptions/#" -> {
            val r = redemptions.find { it.id == id } ?: fail(404, "no redemption $id")
            val status = b.s("status"); if (status != "approved" && status != "rejected") fail(400, "status: approved|rejected")
            if (r.status != "requested") fail(409, "already ${r.status}")
            if (status == "approved") {
                if (r.kid.balance < r.reward.cost) fail(400, "not enough points")
                r.kid.balance -= r.reward.cost
            }
            r.status = status
            redemptionJson(r)
        }
        "GET notifications" -> j(notes.reversed().map(::noteJson))
        "POST notifications/read-all" -> ok("${notes.count { !it.read }} прочитано").also { notes.forEach { it.read = true } }
        "GET children" -> j(kids.map(::childJson))
        "POST children" -> childJson(Kid(next(), b.need("first_name"), b.s("last_name") ?: "", b.s("birth_date"), b.s("avatar_color") ?: "#5B8DEF",
            null, 0, 0, 0, 60, 180, null).also { kids += it })
        "POST children/#/pin" -> {
            val k = kid(id); val pin = b.s("pin") ?: ""
            // the PIN alone picks the child at devices/login/, so it must be unique in the family
            if (!pin.matches(Regex("\\d{4,6}")) || kids.any { it != k && it.pin == pin }) fail(400, "PIN: 4-6 digits, unique")
            k.pin = pin; ok("PIN сохранён")
        }
        "GET remote-commands" -> j(commands.filter { q["child"] == null || it.kid.id == q["child"]?.toInt() }.map(::commandJson))
        "POST remote-commands" -> commandJson(Command(next(), kid(b.i("child")), b.need("kind"), b.s("payload") ?: "", "queued", now).also { commands += it })
        "GET parent/chat" -> obj("threads" to kids.map { k ->
            obj("child_id" to k.id, "name" to k.name, "color" to k.color, "unread" to unreadFromKid(k),
                "last" to chat.lastOrNull { it.kid == k }?.let { obj("text" to it.text, "ts" to it.at, "me" to it.fromParent) })
        })
        "GET parent/chat/#" -> {
            val k = kid(id); val after = q["after"]?.toIntOrNull() ?: 0
            chat.filter { it.kid == k && !it.fromParent && !it.read }.forEach { it.read = true; version++ }
            obj("child" to kidChild(k), "unread" to kids.sumOf(::unreadFromKid), "unread_map" to kids.associate { it.id to unreadFromKid(it) },
                "messages" to chat.filter { it.kid == k && it.id > after }.map { msgJson(it, true) })
        }
        "POST parent/chat/#" -> obj("message" to msgJson(Msg(next(), kid(id), true, b.need("text"), now, false).also { chat += it }, true))
        "POST sos/#/ack" -> (sos.find { it.id == id } ?: fail(404, "no SOS $id")).let { it.acked = true; sosJson(it) }
        "GET app/version" -> appVersion
        "GET subscription" -> subscription
        else -> fail(404, "no such endpoint: $key")
    }

    /** The child's endpoints (under devices/, X-Device-Token). */
    fun kidApi(key: String, k: Kid, token: String, q: Map<String, String>, b: JsonObject): JsonElement = when (key) {
        "GET devices/poll" -> {
            val queued = commands.filter { it.kid == k && it.status == "queued" }
            val answer = obj("commands" to queued.map { obj("id" to it.id, "kind" to it.kind, "payload" to it.payload, "status" to it.status) },
                "dashboard" to obj("balance" to k.balance, "streak" to k.streak, "screen" to screen(k), "tasks_today" to tasks.filter { it.kid == k }.map {
                    obj("task" to it.title, "category" to it.category, "points" to it.points, "status" to completionOf(it)?.status)
                }))
            queued.forEach { it.status = "sent"; version++ }
            answer
        }
        "POST devices/command-done" -> {
            (commands.find { it.kid == k && it.id == b.i("id") } ?: fail(404, "no command ${b.i("id")}")).status = "done"
            ok()
        }
        "GET devices/dashboard" -> dashboard(k)
        "POST devices/tasks" -> {
            val t = tasks.find { it.kid == k && it.id == b.i("task") } ?: fail(404, "no task ${b.i("task")}")
            if (completionOf(t)?.status.let { it == "pending" || it == "approved" }) fail(409, "already sent")
            completions += Completion(next(), t, today, "pending")
            note("task", k, "${k.name} выполнил(а) задание", t.title)
            ok("Отправлено на проверку")
        }
        "GET devices/store" -> obj("balance" to k.balance, "rewards" to rewards.map { r ->
            JsonObject(rewardJson(r) + obj("affordable" to (k.balance >= r.cost),
                "requested" to redemptions.any { it.kid == k && it.reward == r && it.status == "requested" }))
        }, "history" to redemptions.filter { it.kid == k }.reversed().map(::redemptionJson))
        "POST devices/store" -> {
            val r = rewards.find { it.id == b.i("reward") } ?: fail(404, "no reward ${b.i("reward")}")
            if (redemptions.any { it.kid == k && it.reward == r && it.status == "requested" }) fail(409, "already requested")
            if (r.cost > k.balance) fail(400, "not enough points")
            redemptions += Redemption(next(), k, r, "requested", now)
            note("reward", k, "${k.name} просит награду", r.title)
            ok("Запрос отправлен")
        }
        "GET devices/goals" -> obj("balance" to k.balance, "goals" to goals.filter { it.kid == k }.map(::goalJson))
        "POST devices/goals" -> {
            val g = goals.find { it.kid == k && it.id == b.i("goal") } ?: fail(404, "no goal ${b.i("goal")}")
            val amount = b.needInt("amount"); if (amount <= 0 || amount > k.balance) fail(400, "amount must be 1..balance")
            k.balance -= amount; g.saved += amount
            ok("В копилке ${g.saved} из ${g.target}")
        }
        "GET devices/week" -> {
            val from = q["from"]?.let(LocalDate::parse) ?: today.with(DayOfWeek.MONDAY)
            val to = q["to"]?.let(LocalDate::parse) ?: from.plusDays(6)
            obj("days" to from.datesUntil(to.plusDays(1)).toList().map { d ->
                val done = approved(k).filter { it.date == d }
                obj("date" to d, "weekday" to d.dayOfWeek.value - 1, "screen_minutes" to (k.screenUsed[d] ?: 0),
                    "earned_points" to done.sumOf { it.task.points }, "tasks_done" to done.size)
            }, "screen" to screen(k), "balance" to k.balance)
        }
        "GET devices/schedule" -> {
            val day = today.dayOfWeek.value - 1; val time = LocalTime.now().toString().take(5)
            fun rowJson(r: Row) = JsonObject(r.o - "child" - "day" - "start" - "end" + obj("id" to r.id, "time_start" to r.start,
                "time_end" to r.end, "kind" to (if (r.lesson) "lesson" else r.o.s("kind") ?: "activity")))
            val todays = rows.filter { it.kid == k && it.day == day }.sortedBy { it.start }
            obj("today_weekday" to day, "week" to (0..6).map { d ->
                val of = rows.filter { it.kid == k && it.day == d }.sortedBy { it.start }
                obj("weekday" to d, "lessons" to of.filter { it.lesson }.map(::rowJson), "activities" to of.filter { !it.lesson }.map(::rowJson))
            }, "now_item" to todays.find { it.start <= time && time < (it.end ?: it.start) }?.let(::rowJson),
                "next_item" to todays.find { it.start > time }?.let(::rowJson),
                "homeworks" to homework.filter { it.kid == k }.sortedBy { it.due }.map {
                    obj("id" to it.id, "subject" to it.subject, "title" to it.title, "due_date" to it.due, "status" to it.status,
                        "overdue" to (it.due < today && it.status != "done"))
                }, "tests" to exams.filter { it.kid == k && it.date >= today }.map {
                    obj("id" to it.id, "subject" to it.subject, "title" to it.title, "test_date" to it.date, "days_left" to ChronoUnit.DAYS.between(today, it.date))
                })
        }
        "POST devices/homework" -> {
            val h = homework.find { it.kid == k && it.id == b.i("homework") } ?: fail(404, "no homework ${b.i("homework")}")
            val status = b.s("status"); if (status !in setOf("todo", "doing", "done")) fail(400, "status: todo|doing|done")
            h.status = status!!
            obj("ok" to true, "id" to h.id, "status" to status, "message" to when (status) { "done" -> "Домашка сделана 🎉"; "doing" -> "В работе 💪"; else -> null })
        }
        "GET devices/zones" -> obj("zones" to zones.filter { it.kid == k }.map {
            obj("id" to it.id, "name" to it.name, "kind" to it.kind, "address" to it.address, "radius_m" to it.radius, "lat" to it.lat, "lng" to it.lng)
        }, "current_zone" to currentZone(k), "device" to obj("battery" to k.battery, "charging" to k.charging, "last_seen" to k.lastSeen),
            "history" to zoneEvents.filter { it.kid == k }.reversed().take(20).map(::eventJson),
            "today_route" to zoneEvents.filter { it.kid == k && LocalDate.ofInstant(it.at, ZoneId.systemDefault()) == today }.map(::eventJson))
        "POST devices/zones" -> {
            val zone = b.i("zone"); val battery = b.i("battery")
            if (zone == null && battery == null) fail(400, "zone or battery is required")
            battery?.let { k.battery = it }
            zone?.let { id ->
                val z = zones.find { it.kid == k && it.id == id } ?: fail(404, "no zone $id")
                zoneEvents += ZoneEvent(next(), k, z.name, "checkin", now)
                note("zone", k, "${k.name} отметился: ${z.name}")
            }
            ok(zone?.let { "Отметка отправлена" } ?: "Заряд $battery%")
        }
        "POST devices/report" -> {
            b.i("battery")?.let { k.battery = it }; b.b("charging")?.let { k.charging = it }
            val events = mutableListOf<JsonObject>()
            if (b.d("lat") != null && b.d("lng") != null) {
                k.lat = b.d("lat"); k.lng = b.d("lng")
                val at = zonesAt(k)
                (k.inZones - at).map { it to "left" }.plus((at - k.inZones).map { it to "entered" }).forEach { (id, kind) ->
                    val z = zones.first { it.id == id }
                    zoneEvents += ZoneEvent(next(), k, z.name, kind, now)
                    note("zone", k, "${k.name}: ${if (kind == "entered") "прибыл(а) в" else "покинул(а)"} ${z.name}")
                    events += obj("zone" to z.name, "kind" to kind)
                }
                k.inZones = at
            }
            obj("ok" to true, "zone_events" to events)
        }
        "POST devices/mood" -> { k.moods[today] = b.need("mood"); ok() }
        "POST devices/screen-log" -> {
            val minutes = b.needInt("minutes"); if (minutes < 0) fail(400, "minutes < 0")
            k.screenUsed.merge(today, minutes, Int::plus); ok()
        }
        "GET devices/wishes" -> obj("wishes" to wishes.filter { it.kid == k }.reversed().map {
            obj("id" to it.id, "title" to it.title, "note" to it.note, "status" to it.status, "created_at" to it.at)
        }, "pending" to wishes.count { it.kid == k && it.status == "sent" }, "converted" to wishes.count { it.kid == k && it.status == "converted" })
        "POST devices/wishes" -> {
            val w = Wish(next(), k, b.need("title"), b.s("note") ?: "", "sent", now).also { wishes += it }
            note("wish", k, "${k.name} мечтает", w.title); ok()
        }
        "GET devices/question" -> questionJson(k)
        "POST devices/question" -> { k.answers[today] = question to b.need("answer"); questionJson(k) }
        "GET devices/victories" -> {
            val done = approved(k); val ch = challenges.filter { it.kid == k && it.done >= it.target }
            val goalsDone = goals.count { it.kid == k && it.saved >= it.target }
            obj("tasks_total" to done.size, "streak" to k.streak, "streak_record" to maxOf(k.streak, k.streakRecord),
                "points_earned" to done.sumOf { it.task.points }, "challenges_done" to ch.size, "challenge_minutes" to ch.sumOf { it.minutes },
                "goals_done" to goalsDone, "wishes_converted" to wishes.count { it.kid == k && it.status == "converted" }, "moods_count" to k.moods.size,
                "achievements" to listOfNotNull(
                    obj("id" to 1, "title" to "Первое задание", "date" to done.firstOrNull()?.date).takeIf { done.isNotEmpty() },
                    obj("id" to 2, "title" to "Неделя без пропусков").takeIf { maxOf(k.streak, k.streakRecord) >= 7 },
                    obj("id" to 3, "title" to "Челлендж пройден").takeIf { ch.isNotEmpty() },
                    obj("id" to 4, "title" to "Копилка полна").takeIf { goalsDone > 0 }),
                "skills" to done.groupBy { it.task.category }.entries.mapIndexed { n, (cat, cs) ->
                    obj("id" to n + 1, "title" to (skills[cat] ?: cat), "area" to cat, "level" to 1 + cs.size / 3)
                })
        }
        "POST devices/challenge-reps" -> {
            val c = challenges.find { it.kid == k && it.id == b.i("challenge") } ?: fail(404, "no challenge ${b.i("challenge")}")
            val reps = b.needInt("amount"); if (reps <= 0) fail(400, "amount <= 0")
            if (c.done < c.target && c.done + reps >= c.target) k.bonus.merge(today, c.minutes, Int::plus)
            c.done += reps
            ok("${c.done} из ${c.target}")
        }
        "GET devices/chat" -> {
            val after = q["after"]?.toIntOrNull() ?: 0
            chat.filter { it.kid == k && it.fromParent && !it.read }.forEach { it.read = true; version++ }
            obj("child" to kidChild(k), "unread" to 0, "messages" to chat.filter { it.kid == k && it.id > after }.map { msgJson(it, false) })
        }
        "POST devices/chat" -> obj("message" to msgJson(Msg(next(), k, false, b.need("text"), now, false).also { chat += it }, false))
        "POST devices/logout" -> { devices.remove(token); ok() }
        else -> fail(404, "no such endpoint: $key")
    }

    companion object {
        fun load(text: String) = Family(Json.parseToJsonElement(text).jsonObject)
    }
}
