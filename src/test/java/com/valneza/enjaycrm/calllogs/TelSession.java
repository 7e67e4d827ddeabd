/*
 * Starts a local CRM server on a free port, signs asha in against it and grants the call-log and
 * phone-state permissions the telephony tests need. It then reads the Call records back over the
 * server's list endpoint. The constructor's order matters: login needs the server's base URL, and
 * pref must come from the freshly reset singletons, because loggedCalls reads the login's token
 * from it at every call. awaitLoggedCalls polls loggedCalls until enough calls are present, and
 * find picks one call out of the result.
 */
package com.valneza.enjaycrm.calllogs;

import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import crmserver.CrmServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** For the telephony tests: asha signed in on the CRM stand-in (her login turns auto call logging and PBX calling on), with call permissions. */
final class TelSession {

    static final String MEERA = "+919811111111", KARAN = "+919822222222", MINE = "+919800000001";

    final CrmServer server;
    final Application app;
    final MySharedPreference pref;
    /** The intent login opens the home with. */
    final android.content.Intent home;

    TelSession() throws Exception {
        app = TestSession.app();
        TestSession.freshSingletons();
        // Port 0 lets the server take any free port, so the session reaches it only through
        // baseUrl().
        server = CrmServer.start(0);
        home = TestSession.login(server.baseUrl(), "asha", "secret");
        pref = MySharedPreference.getInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
    }


    /** The Call records on the CRM stand-in apart from the seeded one, as the Calls list reads them. */
    List<JSONObject> loggedCalls() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/getentry-list-new").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", "Bearer " + pref.getData("LOGIN_TOKEN"));
            // At most 100 records come back in one request, so a test expecting more would never
            // see them.
            c.getOutputStream().write("{\"rest_data\":{\"module_name\":\"Call\",\"max_result\":100}}".getBytes(StandardCharsets.UTF_8));
            JSONArray data = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            List<JSONObject> calls = new ArrayList<>();
            // The record with id "80" is skipped, so the returned list holds only calls logged
            // during the test.
            for (int i = 0; i < data.length(); i++)
                if (!data.getJSONObject(i).getString("id").equals("80")) calls.add(data.getJSONObject(i));
            return calls;
        } catch (Exception e) {
            // Any I/O or JSON failure is rethrown as an AssertionError, so the calling test fails
            // with the cause attached.
            throw new AssertionError(e);
        }
    }

    List<JSONObject> awaitLoggedCalls(int count) {
        List<List<JSONObject>> seen = new ArrayList<>();
        // Each poll puts its fetch at index 0, so the list returned is the very fetch that met the
        // count. For a count of 2, fetches of sizes 0, 1 and 2 stop on the third, and the list of
        // 2 is returned without a fresh request.
        idleUntil(count + " logged calls", () -> {
            seen.add(0, loggedCalls());
            return seen.get(0).size() >= count;
        });
        return seen.get(0);
    }

    static JSONObject find(List<JSONObject> calls, String field, String value) throws Exception {
        for (JSONObject call : calls) if (call.getString(field).equals(value)) return call;
        // When nothing matches, the error lists every call searched, so a failed lookup shows what
        // was logged instead.
        throw new AssertionError("no call with " + field + " " + value + " in " + calls);
    }
}
