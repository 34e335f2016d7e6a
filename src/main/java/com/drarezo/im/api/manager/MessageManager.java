package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.core.ImSidDelimiter;
import com.drarezo.im.database.IUserHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Messages in the current user's local store.
 */
public class MessageManager {

    private MessageManager() {
    }

    public static MessageManager get() {
        return MIMClient.getManager(MessageManager.class);
    }

    private Dao<IMMessage, String> dao() {
        return IUserHelper.get().getMessageDao();
    }

    public void createOrUpdate(IMMessage message) throws SQLException {
        dao().createOrUpdate(message);
    }

    public IMMessage queryByMid(String mid) throws SQLException {
        return dao().queryForId(mid);
    }

    /** Messages from one sender of the given type and subtype, oldest first. */
    public List<IMMessage> query(String fId, MessageType type, MessageType.SubType subType) throws SQLException {
        return dao().queryBuilder().orderBy("timestamp", true).where()
                .eq("fId", new SelectArg(fId)).and()
                .eq("messageType", new SelectArg(type)).and()
                .eq("messageSubType", new SelectArg(subType)).query();
    }

    /** Sets the sender name of the account's messages in the team's session. */
    public void updateFname(String account, String teamId, String fName) throws SQLException {
        dao().updateRaw("UPDATE IMMessage SET fName = ? WHERE fId = ? AND sId = ?",
                fName, account, ImSidDelimiter.createSidWithDelimiter("team", teamId));
    }

    /** Deletes the stored messages with this body from this sender in this session. */
    public void remove(String body, String fId, String sId) throws SQLException {
        DeleteBuilder<IMMessage, String> delete = dao().deleteBuilder();
        delete.where().eq("body", new SelectArg(body)).and().eq("fId", new SelectArg(fId)).and().eq("sId", new SelectArg(sId));
        delete.delete();
    }
}
