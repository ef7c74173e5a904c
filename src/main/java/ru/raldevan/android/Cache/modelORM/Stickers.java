/*
 * Maps a row of the ActiveAndroid table Sticker, keeping a name and its data as two string
 * columns.
 */
package ru.raldevan.android.Cache.modelORM;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Sticker")
public class Stickers extends Model {
    @Column(name = "name")
    public String name;

    @Column(name = "data")
    public String data;

}
