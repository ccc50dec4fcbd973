/*
 * A user's profile as stored under /profiles/<number> and in the preferences as Gson JSON: the
 * display name (null until the profile is set up), the E.164 number and the photo url.
 */
package com.selmeno.chatapp.model.beans;

public class Profile {
    private String name;
    private String number;
    private String url;

    public Profile() {
    }

    public Profile(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
