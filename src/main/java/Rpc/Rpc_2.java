/*
 * Sends named calls to the API server as one JSON POST each and decodes the reply into the nested
 * data classes. The shared default Client is set up through ConfigDefaultClient. Each public
 * Client method passes three things to call: its call name, the Type to decode the Result into,
 * and its arguments. call builds the request, posts it, and turns a non-200 status or an Error
 * field into an exception. Arguments and results go through the Gson from kmgJson, so Date fields
 * are written and read as epoch milliseconds.
 */
package Rpc;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.tortaVia.kmgJson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

/**
 * Client of the API server. Every call is one JSON POST to RemoteUrl:
 * request {"Name": call name, "Key": client key, "Args": [arguments]},
 * reply {"Result": value} or {"Error": server text}. Dates travel as epoch milliseconds.
 */
public class Rpc_2 {
    /**
     * One instance for the whole process. Its own monitor guards RemoteUrl and key together, and
     * call takes the same lock on this, so a request never pairs a new url with an old key.
     */
    private static final Client defaultClient = new Client();

    /**
     * Both settings change in one step; a call that has already read url and key keeps the old
     * values for its request.
     */
    public static void ConfigDefaultClient(String url, String key) {
        synchronized (defaultClient) {
            defaultClient.RemoteUrl = url;
            defaultClient.key = key;
        }
    }

    /**
     * Returns the shared instance itself, so settings applied later through ConfigDefaultClient
     * reach every holder.
     */
    public static Client GetDefaultClient() {
        return defaultClient;
    }

    private static final Gson gson = kmgJson.gson;

    public static class Client {
        /**
         * Must be a full URL with scheme, because call passes it straight to new URL(); the empty
         * default makes new URL throw MalformedURLException.
         */
        public volatile String RemoteUrl = "";
        private String key = "";

        /**
         * Arguments are serialized by their runtime class into Args in order, so the server reads
         * them by position. A null resultType means the Result is ignored and null is returned.
         */
        private <T> T call(String name, Type resultType, Object... args) throws Exception {
            String url;
            JsonObject request = new JsonObject();
            // url and key are read together under the lock that ConfigDefaultClient takes, so one
            // request never mixes settings from two configurations.
            synchronized (this) {
                url = RemoteUrl;
                request.addProperty("Key", key);
            }
            request.addProperty("Name", name);
            JsonArray argList = new JsonArray();
            for (Object arg : args) {
                // toJsonTree of a null argument gives JsonNull, so a null still takes its position
                // in Args.
                argList.add(gson.toJsonTree(arg));
            }
            request.add("Args", argList);
            // The byte length must be known before sending, for the fixed-length streaming mode
            // set below.
            byte[] body = gson.toJson(request).getBytes(StandardCharsets.UTF_8);

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // 10 s to connect and 30 s per read; a timeout surfaces as a
                // SocketTimeoutException from the connection calls.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The request is sent with this exact Content-Length and is not buffered inside
                // the connection; writing any other number of bytes fails.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
                // Reading the status sends the request and waits for the reply headers.
                int status = conn.getResponseCode();
                // For a status of 400 or more, getInputStream would throw, so the body comes from
                // getErrorStream, which may be null when there is no body.
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                String text = in == null ? "" : readAll(in);
                // Any status other than 200, including other 2xx and 3xx, is an error. The
                // server's text becomes the message; for example, a 500 with an empty body gives
                // "http status 500".
                if (status != 200) {
                    throw new Exception(text.isEmpty() ? "http status " + status : text);
                }
                // A body that is not a JSON object throws from Gson, and that exception propagates
                // to the caller.
                JsonObject reply = JsonParser.parseString(text).getAsJsonObject();
                JsonElement error = reply.get("Error");
                // A missing Error or a JSON null Error both count as success.
                if (error != null && !error.isJsonNull()) {
                    throw new Exception(error.getAsString());
                }
                JsonElement result = reply.get("Result");
                // A void method, a missing Result and a null Result all give null; the Boolean
                // methods below turn that null into false.
                if (resultType == null || result == null || result.isJsonNull()) {
                    return null;
                }
                return gson.fromJson(result, resultType);
            } finally {
                // Runs on every exit, including the exceptions above, and releases the connection.
                conn.disconnect();
            }
        }

        /**
         * Reads until read returns a count of 0 or less, then closes in. The bytes are decoded as
         * UTF-8 in one go, so a multibyte character split across two 4096-byte chunks still
         * decodes correctly.
         */
        private static String readAll(InputStream in) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }

        public FrontUserInfo ActivateAcceleratorByUserIdAndType(String userId, String type) throws Exception {
            return call("ActivateAcceleratorByUserIdAndType", FrontUserInfo.class, userId, type);
        }

        public String AndroidClientRequestAlipayCheck(ClientRequestContext c, String transactionId) throws Exception {
            return call("AndroidClientRequestAlipayCheck", String.class, c, transactionId);
        }

        public String AndroidClientRequestOrder(ClientRequestContext c, String iapId) throws Exception {
            return call("AndroidClientRequestOrder", String.class, c, iapId);
        }

        public void AppImageFeedBackFromUserV2(String id, String sk, String imageUrl, String platform, String version) throws Exception {
            call("AppImageFeedBackFromUserV2", null, id, sk, imageUrl, platform, version);
        }

        public FrontUserInfo AutoRegisterV8(ClientRequestContext c, String deviceId) throws Exception {
            return call("AutoRegisterV8", FrontUserInfo.class, c, deviceId);
        }

        /**
         * A false, null or missing Result all come back as false, never as null.
         */
        public Boolean CheckInApiV10(ClientRequestContext c) throws Exception {
            Boolean ok = call("CheckInApiV10", Boolean.class, c);
            return Boolean.TRUE.equals(ok);
        }

        public FrontUserInfo ClientUserRegisterWithCode(ClientRequestContext c, String phone, String code, String password) throws Exception {
            return call("ClientUserRegisterWithCode", FrontUserInfo.class, c, phone, code, password);
        }

        public void FrontFeedbackAddFromUserV2(String id, String sk, String message, String platform, String version) throws Exception {
            call("FrontFeedbackAddFromUserV2", null, id, sk, message, platform, version);
        }

        public String GetAlipayPrivateKey() throws Exception {
            return call("GetAlipayPrivateKey", String.class);
        }

        public AutoDialogFront GetAutoDialog() throws Exception {
            return call("GetAutoDialog", AutoDialogFront.class);
        }

        public FrontUserInfo GetFrontUserInfoV8(ClientRequestContext c) throws Exception {
            return call("GetFrontUserInfoV8", FrontUserInfo.class, c);
        }

        public List<SystemMessage> GetSystemMessageByType(String type) throws Exception {
            // The TypeToken keeps the element type, so each item is decoded as a SystemMessage
            // rather than as a generic map.
            return call("GetSystemMessageByType", new TypeToken<List<SystemMessage>>() {}.getType(), type);
        }

        public void GetUserDeviceInfo(ClientRequestContext c, String deviceInfo) throws Exception {
            call("GetUserDeviceInfo", null, c, deviceInfo);
        }

        public void GetVerifyCodeByPhoneNumber(String phone) throws Exception {
            call("GetVerifyCodeByPhoneNumber", null, phone);
        }

        public FrontUserInfo SendMessage(ClientRequestContext c, String phone) throws Exception {
            return call("SendMessage", FrontUserInfo.class, c, phone);
        }

        public void UserApplyForNewLine(String id, String sk, String gameName, String content) throws Exception {
            call("UserApplyForNewLine", null, id, sk, gameName, content);
        }

        public FrontUserInfo UserChangePasswordV8(ClientRequestContext c, String oldPwd, String newPwd) throws Exception {
            return call("UserChangePasswordV8", FrontUserInfo.class, c, oldPwd, newPwd);
        }

        public void UserForgetPasswordGetVerifyCode(String email) throws Exception {
            call("UserForgetPasswordGetVerifyCode", null, email);
        }

        public void UserForgetPasswordReset(String phoneOrEmail, String code, String newPwd) throws Exception {
            call("UserForgetPasswordReset", null, phoneOrEmail, code, newPwd);
        }

        public FrontUserInfo UserLoginWithUsernameV8(ClientRequestContext c, String account, String password) throws Exception {
            return call("UserLoginWithUsernameV8", FrontUserInfo.class, c, account, password);
        }

        public FrontUserInfo UserReadSystemNoticeV8(ClientRequestContext c) throws Exception {
            return call("UserReadSystemNoticeV8", FrontUserInfo.class, c);
        }

        public Boolean UserShareCompleteV3(ClientRequestContext c, String platformName) throws Exception {
            Boolean ok = call("UserShareCompleteV3", Boolean.class, c, platformName);
            return Boolean.TRUE.equals(ok);
        }
    }

    /**
     * Gson maps fields by name, so each field name must match the server's JSON key exactly; the
     * Date fields arrive as epoch milliseconds.
     */
    public static class FrontUserInfo {
        public String Id;
        public String Sk;
        public String Username;
        public boolean HasReadFeedback;
        public Date ByteLimitlessEndTime;
        public Date MonthPayEndTime;
        public long DataTransferForever;
        public long DataTransferMonth;
        /**
         * Boxed, so it stays null when the reply leaves it out; the primitive fields default to 0
         * or false instead.
         */
        public Integer AndroidVersionCode;
        public String AndroidAPKDownloadUrl;
        public List<Product> ProductList;
        public String ShareTitle;
        public String ShareURL;
        public String ShareContent;
        public String ShareImageURL;
        public int CheckInComboCount;
        public String GeneratedInviteCode;
        public Date LastCheckInComboTime;
        public int AcceleratorFor1Day;
        public int AcceleratorFor3Day;
        public int AcceleratorFor7Day;
    }

    /**
     * Passed as the first argument of the calls that take a context. The default Gson leaves null
     * String fields out of the JSON.
     */
    public static class ClientRequestContext {
        public String Id;
        public String Sk;
        public int Version;
        public String SimpleDeviceId;
        public String PhoneModel;
        public String UserPhoneName;
        public String PhoneBrand;
        public String SystemVersion;
        public boolean IsRooted;
        public String SimOperatorName;
    }

    public static class Product {
        public String Type;
        public String IapId;
        public float Rmb;
        public String Name;
    }

    public static class SystemMessage {
        public String Name;
        public String Id;
        public String Url;
    }

    public static class AutoDialogFront {
        public String AndroidStatus;
        public String AndroidDialogTitle;
        public String AndroidDialogContent;
    }
}
