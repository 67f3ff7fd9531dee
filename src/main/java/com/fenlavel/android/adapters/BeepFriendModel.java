/*
 * Plain data holder for a beep: an id, text content, a date and a numeric type, with no behaviour.
 */
package com.fenlavel.android.adapters;

import java.util.Date;

public class BeepFriendModel {

    public String id;
    public String content;
    public Date date;
    public int type;
}
