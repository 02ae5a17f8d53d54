package com.tortaVia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

public class kmgJson {
    /**
     * Shared by kmgKvdb and the RPC client. Dates are written as epoch milliseconds, so they
     * round-trip exactly.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date d) throws IOException {
                    out.value(d.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    return new Date(in.nextLong());
                }
            }.nullSafe())
            .create();

    public static String MarshalToString(Object o) {
        return gson.toJson(o);
    }

    /**
     * Returns null when json is null, empty or does not parse as cls.
     */
    public static <T> T UnmarshalFromString(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
