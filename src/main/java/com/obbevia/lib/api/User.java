/*
 * An immutable user profile (id, name, email, picture) that is saved and restored as four keys in
 * the preferences editor AuthSession uses.
 */
package com.obbevia.lib.api;

import android.content.SharedPreferences;

import com.obbevia.lib.utils.Utils;

public class User {
    
    private static String ID = "user-id";
    private static String NAME = "user-name";
    private static String EMAIL = "user-email";
    private static String PIC = "user-pic";
    
    private int id = 0;
    private String name = null;
    private String email = null;
    private String pic = null;
    
    public User(int id, String name, String email, String pic) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.pic = pic;
    }
    
    public int getId() {
        return id;
    }
    
    public String getEmail() {
        return email;
    }
    
    public String getName() {
        return name;
    }
    
    public String getPic() {
        return pic;
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putInt(ID, getId());
        editor.putString(NAME, getName());
        editor.putString(EMAIL, getEmail());
        editor.putString(PIC, getPic());        
    }

    /**
     * A missing id reads as 0, which fails the assert that ids are positive, so this should run
     * only when a session was saved; missing strings come back null.
     */
    public static User restore(SharedPreferences savedSession) {
        int id = savedSession.getInt(ID, 0);
        Utils.debugAssert(id > 0);
            
        String name = savedSession.getString(NAME, null);
        String email = savedSession.getString(EMAIL, null);
        String pic = savedSession.getString(PIC, null);
        
        return new User(id, name, email, pic);        
    }
}
