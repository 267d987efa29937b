/*
 * Declares the family backend as Retrofit suspend endpoints: parent auth and profile, kid device
 * calls under devices/, child profiles, parent dashboard data, zones, remote commands, chat, SOS,
 * app version and subscription. Every path is relative with no leading slash, so it resolves under
 * BASE_URL; with the default base, each call lands under /api/v1/, the prefix TokenAuthenticator
 * requires before retrying. AuthInterceptor picks the credential for each call: the device token
 * when one is stored, otherwise the Bearer access token, and none on the register, token and
 * device-login paths.
 */
package ru.torbevo.app.data.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import ru.torbevo.app.data.model.AnswerWrite
import ru.torbevo.app.data.model.ApiMessage
import ru.torbevo.app.data.model.AppVersion
import ru.torbevo.app.data.model.ChatSend
import ru.torbevo.app.data.model.ChatSendResponse
import ru.torbevo.app.data.model.ChatThreadResponse
import ru.torbevo.app.data.model.ChatThreadsResponse
import ru.torbevo.app.data.model.Child
import ru.torbevo.app.data.model.ChildWrite
import ru.torbevo.app.data.model.CommandWrite
import ru.torbevo.app.data.model.DeviceReport
import ru.torbevo.app.data.model.DeviceReportResponse
import ru.torbevo.app.data.model.FamilyNotification
import ru.torbevo.app.data.model.GeoZone
import ru.torbevo.app.data.model.KidAction
import ru.torbevo.app.data.model.KidDashboard
import ru.torbevo.app.data.model.KidGoalsResponse
import ru.torbevo.app.data.model.KidHomeworkResult
import ru.torbevo.app.data.model.KidHomeworkUpdate
import ru.torbevo.app.data.model.KidLoginRequest
import ru.torbevo.app.data.model.KidLoginResponse
import ru.torbevo.app.data.model.KidPollResponse
import ru.torbevo.app.data.model.KidQuestionResponse
import ru.torbevo.app.data.model.KidScheduleResponse
import ru.torbevo.app.data.model.KidStoreResponse
import ru.torbevo.app.data.model.KidWeekResponse
import ru.torbevo.app.data.model.KidWishesResponse
import ru.torbevo.app.data.model.KidZoneAction
import ru.torbevo.app.data.model.KidZonesResponse
import ru.torbevo.app.data.model.LoginRequest
import ru.torbevo.app.data.model.MeResponse
import ru.torbevo.app.data.model.MoodUpdate
import ru.torbevo.app.data.model.OverviewResponse
import ru.torbevo.app.data.model.ParentLive
import ru.torbevo.app.data.model.ParentSubscription
import ru.torbevo.app.data.model.PinUpdate
import ru.torbevo.app.data.model.Redemption
import ru.torbevo.app.data.model.RefreshRequest
import ru.torbevo.app.data.model.RegisterRequest
import ru.torbevo.app.data.model.RemoteCommand
import ru.torbevo.app.data.model.Reward
import ru.torbevo.app.data.model.RewardWrite
import ru.torbevo.app.data.model.ScreenLogUpdate
import ru.torbevo.app.data.model.SosInfo
import ru.torbevo.app.data.model.StatusUpdate
import ru.torbevo.app.data.model.Task
import ru.torbevo.app.data.model.TaskCompletion
import ru.torbevo.app.data.model.TaskWrite
import ru.torbevo.app.data.model.TokenResponse
import ru.torbevo.app.data.model.VictoriesResponse
import ru.torbevo.app.data.model.WishWrite

/**
 * Контракт REST API приложения. База: [BASE_URL]
 */
interface TorbevoApi {

    // ---- Аутентификация (родитель) ----
    @POST("auth/register/")
    suspend fun register(@Body body: RegisterRequest): MeResponse

    /**
     * Goes out without credentials, because AuthInterceptor matches the /auth/token/ suffix and
     * passes the request through unchanged.
     */
    @POST("auth/token/")
    suspend fun login(@Body body: LoginRequest): TokenResponse

    /**
     * This path is not on AuthInterceptor's pass-through list, so any stored token is attached
     * here; TokenAuthenticator refreshes through its own client rather than through this method.
     */
    @POST("auth/refresh/")
    suspend fun refresh(@Body body: RefreshRequest): TokenResponse

    @GET("me/")
    suspend fun me(): MeResponse

    // ---- Ребёнок (device token) ----
    @POST("devices/login/")
    suspend fun kidLogin(@Body body: KidLoginRequest): KidLoginResponse

    /**
     * Takes no parameters; the only credential is the X-Device-Token header that AuthInterceptor
     * adds when a device token is stored.
     */
    @GET("devices/poll/")
    suspend fun kidPoll(): KidPollResponse

    @GET("devices/dashboard/")
    suspend fun kidDashboard(): KidDashboard

    @GET("devices/wishes/")
    suspend fun kidWishes(): KidWishesResponse

    @GET("devices/question/")
    suspend fun kidQuestion(): KidQuestionResponse

    /**
     * Uses the same devices/question/ path as kidQuestion, as a POST, and returns the same
     * KidQuestionResponse type.
     */
    @POST("devices/question/")
    suspend fun kidAnswerQuestion(@Body body: AnswerWrite): KidQuestionResponse

    @GET("devices/zones/")
    suspend fun kidZones(): KidZonesResponse

    /**
     * A POST on the devices/zones/ path that kidZones reads, answered with an ApiMessage instead
     * of the zone list.
     */
    @POST("devices/zones/")
    suspend fun kidZoneAction(@Body body: KidZoneAction): ApiMessage

    /** from/to: the week's Monday and Sunday, ISO yyyy-MM-dd. */
    @GET("devices/week/")
    suspend fun kidWeek(@Query("from") from: String, @Query("to") to: String): KidWeekResponse

    @GET("devices/schedule/")
    suspend fun kidSchedule(): KidScheduleResponse

    @GET("devices/goals/")
    suspend fun kidGoals(): KidGoalsResponse

    /**
     * A POST on the path that kidGoals reads. KidAction is the shared body type, also used by
     * kidRedeem, kidSubmitTask, kidChallengeReps and commandDone.
     */
    @POST("devices/goals/")
    suspend fun kidContribute(@Body body: KidAction): ApiMessage

    @GET("devices/store/")
    suspend fun kidStore(): KidStoreResponse

    /**
     * A POST on the devices/store/ path that kidStore reads.
     */
    @POST("devices/store/")
    suspend fun kidRedeem(@Body body: KidAction): ApiMessage

    @GET("devices/victories/")
    suspend fun kidVictories(): VictoriesResponse

    /**
     * A POST on the devices/wishes/ path that kidWishes reads.
     */
    @POST("devices/wishes/")
    suspend fun kidAddWish(@Body body: WishWrite): ApiMessage

    @POST("devices/tasks/")
    suspend fun kidSubmitTask(@Body body: KidAction): ApiMessage

    @POST("devices/challenge-reps/")
    suspend fun kidChallengeReps(@Body body: KidAction): ApiMessage

    /**
     * after is always put in the query string, so calling with no argument sends after=0.
     */
    @GET("devices/chat/")
    suspend fun kidChat(@Query("after") after: Int = 0): ChatThreadResponse

    @POST("devices/chat/")
    suspend fun kidChatSend(@Body body: ChatSend): ChatSendResponse

    /**
     * Sends no body; when a device token is stored, AuthInterceptor still adds it as
     * X-Device-Token on this call.
     */
    @POST("devices/logout/")
    suspend fun kidLogout(): ApiMessage

    // ---- Профили детей ----
    @GET("children/")
    suspend fun children(): List<Child>

    @POST("children/")
    suspend fun createChild(@Body body: ChildWrite): Child

    /**
     * id fills the {id} segment; for example, id 7 gives children/7/pin/.
     */
    @POST("children/{id}/pin/")
    suspend fun setChildPin(@Path("id") id: Int, @Body body: PinUpdate): ApiMessage

    // ---- Устройства / телеметрия ребёнка ----
    @POST("devices/report/")
    suspend fun deviceReport(@Body body: DeviceReport): DeviceReportResponse

    @POST("devices/mood/")
    suspend fun kidMood(@Body body: MoodUpdate): ApiMessage

    /**
     * Unlike kidMood and kidScreenLog, this returns a KidHomeworkResult instead of an ApiMessage.
     */
    @POST("devices/homework/")
    suspend fun kidHomework(@Body body: KidHomeworkUpdate): KidHomeworkResult

    @POST("devices/screen-log/")
    suspend fun kidScreenLog(@Body body: ScreenLogUpdate): ApiMessage

    // ---- Панель родителя ----
    @GET("parent/live/")
    suspend fun parentLive(): ParentLive

    @GET("overview/")
    suspend fun overview(): OverviewResponse

    /**
     * Retrofit drops a null query value, so tasks() sends no child parameter, while tasks(3) sends
     * ?child=3.
     */
    @GET("tasks/")
    suspend fun tasks(@Query("child") childId: Int? = null): List<Task>

    @POST("tasks/")
    suspend fun createTask(@Body body: TaskWrite): Task

    /**
     * Sends only the StatusUpdate body, addressed by the path id; for example, id 12 targets
     * task-completions/12/.
     */
    @PATCH("task-completions/{id}/")
    suspend fun reviewCompletion(
        @Path("id") id: Int,
        @Body body: StatusUpdate,
    ): TaskCompletion

    @GET("rewards/")
    suspend fun rewards(): List<Reward>

    @POST("rewards/")
    suspend fun createReward(@Body body: RewardWrite): Reward

    /**
     * Has the same optional child filter as tasks: null leaves the parameter out.
     */
    @GET("redemptions/")
    suspend fun redemptions(@Query("child") childId: Int? = null): List<Redemption>

    /**
     * The redemption counterpart of reviewCompletion, with the same StatusUpdate body and PATCH
     * method.
     */
    @PATCH("redemptions/{id}/")
    suspend fun reviewRedemption(
        @Path("id") id: Int,
        @Body body: StatusUpdate,
    ): Redemption

    @GET("notifications/")
    suspend fun notifications(): List<FamilyNotification>

    /**
     * Takes no body; the POST to this path is the whole request.
     */
    @POST("notifications/read-all/")
    suspend fun readAllNotifications(): ApiMessage

    // ---- Зоны ----
    @GET("zones/")
    suspend fun zones(@Query("child") childId: Int? = null): List<GeoZone>

    // ---- Удалённые команды ----
    @GET("remote-commands/")
    suspend fun commands(@Query("child") childId: Int? = null): List<RemoteCommand>

    @POST("remote-commands/")
    suspend fun sendCommand(@Body body: CommandWrite): RemoteCommand

    /**
     * Sits under devices/ like the other kid calls, unlike commands and sendCommand, which use
     * remote-commands/.
     */
    @POST("devices/command-done/")
    suspend fun commandDone(@Body body: KidAction): ApiMessage

    // ---- Чат ----
    @GET("parent/chat/")
    suspend fun chatThreads(): ChatThreadsResponse

    /**
     * childId fills the path and after fills the query; for example, chatMessages(5) requests
     * parent/chat/5/?after=0.
     */
    @GET("parent/chat/{childId}/")
    suspend fun chatMessages(
        @Path("childId") childId: Int,
        @Query("after") after: Int = 0,
    ): ChatThreadResponse

    /**
     * Uses the same parent/chat/{childId}/ path as chatMessages, as a POST with a ChatSend body,
     * the same body type kidChatSend uses.
     */
    @POST("parent/chat/{childId}/")
    suspend fun chatSend(
        @Path("childId") childId: Int,
        @Body body: ChatSend,
    ): ChatSendResponse

    // ---- SOS ----
    @POST("sos/{id}/ack/")
    suspend fun sosAck(@Path("id") id: Int): SosInfo

    @GET("app/version/")
    suspend fun appVersion(): AppVersion

    // ---- Подписка семьи ----
    @GET("subscription/")
    suspend fun subscription(): ParentSubscription

    /**
     * BASE_URL is a getter, so the system property is read again on every access. The default
     * value ends with a slash, which Retrofit requires of a base URL; the relative paths above and
     * TokenAuthenticator's string concatenation of auth/refresh/ both depend on it.
     */
    companion object {
        /**
         * Family API base URL. The system property torbevo.baseUrl points it elsewhere (the stub
         * server of stubs/ on this machine, for runs and tests).
         */
        val BASE_URL: String
            get() = System.getProperty("torbevo.baseUrl") ?: "https://family-app.example/api/v1/"
    }
}
