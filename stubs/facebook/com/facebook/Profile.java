// Stand-in for the Facebook SDK's Profile: id, name and picture of the signed-in profile file.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;
    private final String pictureUrl;

    public Profile(String id, String name, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Set by the stand-in LoginManager on sign-in (null on logOut). */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The picture URL from the profile file; the size is not used by the stand-in. */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUrl == null ? null : Uri.parse(pictureUrl);
    }
}
