/*
 * A person in a people list, whose age() turns the raw age string into a pluralized label through
 * app resources.
 */
package ru.raldevan.android.Api.Model.People;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;

public class People {

        @Expose
        public String id;

        @Expose
        public String name;

        @Expose
        public String age;

        @SerializedName("is_online")
        @Expose
        public boolean isOnline;

        @Expose
        public City city;

        @Expose
        public Photo photo;

        @Expose
        public Gift gift;

        @Expose
        public int photos_count;


        /**
         * For age "25" it calls getQuantityString(agePlural, 25, 25). Any exception, such as a
         * null or non-numeric age or a null pluralResources, falls back to String.valueOf(age),
         * which turns a null age into "null".
         */
        public String  age(){

            String ageStr;
            try {
                ageStr = String.valueOf(RaldevanApp.pluralResources.getQuantityString(R.plurals.agePlural, Integer.valueOf(age), Integer.valueOf(age)));
            }catch (Exception e){
                ageStr = String.valueOf(age);
            }
            return  ageStr;
        }

}
