/*
 * Part of the Facebook SDK stand-in (no counterpart in the real SDK): reads the signed-in profile
 * from a JSON file, stubs/facebook/perfil.json relative to the working directory, or the path in
 * the system property "facebook.perfil". Keys: id, name, email, picture.data.url.
 */
package com.facebook;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class LocalProfileFile {
    public static final String PROPERTY = "facebook.perfil";
    public static final String DEFAULT_PATH = "stubs/facebook/perfil.json";

    private LocalProfileFile() {}

    /** The profile as JSON; throws FacebookException when the file is missing or not JSON. */
    public static JSONObject read() {
        String path = System.getProperty(PROPERTY, DEFAULT_PATH);
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | org.json.JSONException e) {
            throw new FacebookException("cannot read profile " + path + ": " + e.getMessage());
        }
    }

    /** picture.data.url of the profile, or null. */
    public static String pictureUrl(JSONObject perfil) {
        JSONObject picture = perfil.optJSONObject("picture");
        JSONObject data = picture == null ? null : picture.optJSONObject("data");
        return data == null ? null : data.optString("url", null);
    }
}
