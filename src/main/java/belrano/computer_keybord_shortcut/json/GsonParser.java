package belrano.computer_keybord_shortcut.json;

import belrano.computer_keybord_shortcut.m3.c;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson, with each field's JSON key taken from its @c annotation, else the field name.
 */
public class GsonParser {

    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                c key = field.getAnnotation(c.class);
                return key != null ? key.value() : field.getName();
            })
            .create();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
