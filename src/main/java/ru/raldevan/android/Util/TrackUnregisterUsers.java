/*
 * Process-wide static holder used to track what an unregistered user does on the login and
 * registration screens. The string fields are short event codes for taps on fields and buttons,
 * login outcomes, back presses and exits. The remaining fields are shared mutable state that other
 * code fills and reads. None of the fields is final, so any code can reassign them.
 */
package ru.raldevan.android.Util;

import java.util.ArrayList;

public class TrackUnregisterUsers {

    public static String EMAIL_CLICK = "email_f";
    public static String PASSWORD_CLICK = "pass_f";
    public static String REGISTATION_BUTTON_CLICK = "registration_b";

    public static String LOGIN_VK_BUTTON_CLICK = "vk_b";
    public static String LOGIN_MAIL_BUTTON_CLICK = "mail_ru_b";
    public static String LOGIN_YANDEX_BUTTON_CLICK = "yandex_b";
    public static String LOGIN_FB_BUTTON_CLICK = "fb_b";
    public static String LOGIN_BUTTON_CLICK = "login_b";

    public static String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    public static String LOGIN_PREPARE = "login_pre";
    public static String LOGIN_FAIL = "login_fail";

    public static String NAME_REG_CLICK = "name_reg_f";
    public static String EMAIL_REG_CLICK = "email_reg_f";
    public static String PASSWORD_REG_CLICK = "pass_reg_f";
    public static String GENDER_REG_CLICK = "gender_reg_f";
    public static String AGE_REG_CLICK = "age_reg_f";
    public static String CAPCHA_REG_CLICK = "capcha_reg_f";
    public static String NEW_CAPCHA_REG_CLICK = "new_capcha_reg_f";
    public static String REGISTRATION_BUTTON_REG_CLICK = "registration_reg_b";

    public static String PRESS_BACK = "press_back";
    public static String PRESS_REG_BACK = "press_reg_back";
    public static String EXIT = "Exit";
    public static String EXIT_REG = "Exit_reg";

    public static String androidVersion;
    public static String screenSize;
    /**
     * A single list shared by the whole process; it starts empty and ArrayList is not
     * synchronized.
     */
    public static ArrayList< String > actionsList = new ArrayList<String>();

    /**
     * A Boolean object, so it is null until it is assigned, and unboxing it before then throws
     * NullPointerException.
     */
    public static Boolean BACK;

}
