package com.drarezo.im.core

import com.drarezo.im.api.listener.SessionListener
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.model.TeamInfo

/**
 * The session list of the connected user, built from received messages: one session per sid with
 * its last message and unread count. Loaders (SessionListener) are told when it changed.
 */
class ImSessionCore private constructor() {

    private val sessions = LinkedHashMap<String, IMSession>()

    /** Files a received message under its session. */
    @Synchronized
    fun update(message: IMMessage): IMSession? {
        val sid = message.sId ?: return null
        val session = sessions.getOrPut(sid) {
            IMSession().apply {
                this.sid = sid
                id = sid.hashCode()
                name = message.fName ?: message.fId
                uid = message.fId
            }
        }
        session.appKey = message.getfApp() ?: session.appKey
        session.message = message
        session.subTitle = message.body
        if (!message.isSender) {
            session.unread = session.unread + 1
        }
        return session
    }

    @Synchronized
    fun getSession(sid: String?): IMSession? = sessions[sid]

    /** Renames the team's session after the team changed. */
    @Synchronized
    fun refreshTeam(team: TeamInfo): ImSessionCore {
        sessions[ImSidDelimiter.createSidWithDelimiter("team", team.team_id)]?.name = team.name
        return this
    }

    fun notifyLoaders() {
        val snapshot = synchronized(this) { ArrayList(sessions.values) }
        ImListeners.builder().flowable(SessionListener::class.java).ui().subscribe { it.refresh(snapshot) }
    }

    @Synchronized
    fun clear() {
        sessions.clear()
    }

    companion object {
        val instance: ImSessionCore by lazy { ImSessionCore() }
    }
}
