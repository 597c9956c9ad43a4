/*
 * Room entity for a command received from TaxCore, built either from its fields or from TaxCore's
 * JSON object, and unique by command_id. processAndNotifyLocally passes the command to
 * TaxCoreApiService.applyCommand, then stamps executed_at and then processed_at through
 * TaxCoreCommandDao, each with the current Date text. If applyCommand throws, neither stamp is
 * written.
 */
package me.alvetia.plugin.sdc.Entities;

import android.content.Context;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

import me.alvetia.plugin.sdc.Services.DbService;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command from TaxCore. executed_at marks it applied on this device, processed_at acknowledged.
 */
@Entity(tableName = "tax_core_command", indices = {@Index(value = "command_id", unique = true)})
public class TaxCoreCommand {
    @PrimaryKey(autoGenerate = true)
    public int uid;

    @ColumnInfo(name = "command_id")
    public String command_id;

    @ColumnInfo(name = "type")
    public int type;

    @ColumnInfo(name = "payload")
    public String payload;

    @ColumnInfo(name = "executed_at")
    public String executed_at;

    @ColumnInfo(name = "processed_at")
    public String processed_at;

    @ColumnInfo(name = "card_uid")
    public String card_uid;

    public TaxCoreCommand(String command_id, int type, String payload, String card_uid) {
        this.command_id = command_id;
        this.type = type;
        this.payload = payload;
        this.card_uid = card_uid;
    }

    /**
     * From TaxCore's JSON: {commandId, type, payload, uid}.
     */
    public TaxCoreCommand(JSONObject commandJson) throws JSONException {
        // getString and getInt throw JSONException when a key is absent, so a command missing any
        // of the four keys is never built. TaxCore's uid goes to card_uid, not to the row's uid.
        this(commandJson.getString("commandId"), commandJson.getInt("type"),
                commandJson.getString("payload"), commandJson.getString("uid"));
    }

    /**
     * Applies the command as TaxCoreApiService does, without acknowledging it over the network,
     * then records it as executed and processed.
     */
    public void processAndNotifyLocally(Context context) throws Exception {
        TaxCoreApiService.applyCommand(context, this);
        // The stamp is Date.toString() text, not TaxCore's date format. The update matches by
        // command_id, so for a command never inserted it changes no row.
        DbService.getDbInstance(context).taxCoreCommandDao().markAsExecuted(new Date().toString(), command_id);
        notifyLocally(context);
    }

    public void notifyLocally(Context context) {
        DbService.getDbInstance(context).taxCoreCommandDao().markAsProcessed(new Date().toString(), command_id);
    }
}
