/*
 * Maps a row of the ActiveAndroid table UsersProfile: a uid column and a data column, both held as
 * strings.
 */
package ru.raldevan.android.Cache.modelORM;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "UsersProfile")
public class Profile extends Model {
    @Column(name = "uid")
    public String id;

    @Column(name = "data")
    public String data;

}
