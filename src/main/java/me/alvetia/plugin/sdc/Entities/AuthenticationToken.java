/*
 * Room entity keeping one authentication token with its expiry text. The unique index on token
 * lets each token string appear in only one row.
 */
package me.alvetia.plugin.sdc.Entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A TaxCore authentication token; expires_at is TaxCore's "yyyy-MM-dd HH:mm:ss" text.
 */
@Entity(tableName = "authentication_token", indices = {@Index(value = "token", unique = true)})
public class AuthenticationToken {
    // The constructor leaves this at 0, so Room assigns the row id on insert.
    @PrimaryKey(autoGenerate = true)
    public int uid;

    @ColumnInfo(name = "token")
    public String token;

    @ColumnInfo(name = "expires_at")
    public String expires_at;

    public AuthenticationToken(String token, String expires_at) {
        this.token = token;
        this.expires_at = expires_at;
    }
}
