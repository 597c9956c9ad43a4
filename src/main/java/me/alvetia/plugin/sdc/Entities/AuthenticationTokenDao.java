/*
 * Room access to stored authentication tokens, where last returns the token with the greatest
 * expires_at.
 */
package me.alvetia.plugin.sdc.Entities;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

@Dao
public interface AuthenticationTokenDao {
    @Query("SELECT * FROM authentication_token")
    List<AuthenticationToken> getAll();

    @Query("SELECT * FROM authentication_token ORDER BY expires_at DESC LIMIT 1")
    AuthenticationToken last();

    @Query("SELECT * FROM authentication_token WHERE uid IN (:tokenIds)")
    List<AuthenticationToken> loadAllByIds(int[] tokenIds);

    @Insert( onConflict = OnConflictStrategy.IGNORE)
    void insertAll(AuthenticationToken... tokens);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(AuthenticationToken authenticationToken);

    @Update
    void update(AuthenticationToken authenticationToken);

    @Delete
    void delete(AuthenticationToken authenticationToken);

    /**
     * The insert and the update run in one transaction. With IGNORE, Room returns -1 as the row id
     * when a conflict drops the insert. Only then is the existing row found by its token string
     * and its expires_at updated, leaving the other columns unchanged.
     */
    @Transaction
    default void upsert(AuthenticationToken authenticationToken){
        long id = this.insert(authenticationToken);
        if (id == -1){
            this.update(authenticationToken.token, authenticationToken.expires_at);
        }
    }

    /**
     * Matches on the token text rather than uid, so every row holding that token gets the new
     * expiry.
     */
    @Query("UPDATE authentication_token SET expires_at=:expires_at WHERE token = :token")
    void update(String token, String expires_at);

    @Query("DELETE FROM authentication_token")
    void deleteAll();
}
