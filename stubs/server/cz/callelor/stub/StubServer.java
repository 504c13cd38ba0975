/*
 * Stand-in for the app's server (BuildConfig.serverInfo), which can't be had here. It listens on
 * loopback only and does the server's work on the data it is given (a properties file, see
 * stubs/server-data.properties): the users with their device's Android id (AID) and parameters,
 * the friendships, the version; the pairing keys it makes itself. Each request is a form POST with
 * cmd and aid; each answer is a JSON object.
 */
package cz.callelor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

public class StubServer {
  private static final int MAX_PRATEL = 5;
  private final HttpServer server;
  private final Properties data;
  /** USERID -> its values under the server's keys (USERID, AID, NICK, JE_RIDICI ...). */
  private final Map<String, Map<String, String>> uzivatele = new LinkedHashMap<>();
  private final Map<String, Set<String>> pratele = new HashMap<>();
  /** pairing key -> USERID of the controlling user who asked for it */
  private final Map<String, String> klice = new HashMap<>();
  private final SecureRandom random = new SecureRandom();

  /**
   * Data: user.USERID.KEY=value (each user needs AID), pratele.USERID=USERID,USERID,
   * verze.VERSION_CODE and verze.MSG. Port 0 takes a free one.
   */
  public StubServer(Properties data, int port) throws IOException {
    this.data = data;
    for (String klic : data.stringPropertyNames()) {
      String[] cast = klic.split("\\.", 3);
      if (cast[0].equals("user") && cast.length == 3) {
        uzivatel(cast[1]).put(cast[2], data.getProperty(klic));
      } else if (cast[0].equals("pratele")) {
        for (String pritel : data.getProperty(klic).split(",")) {
          spoj(cast[1], pritel.trim());
        }
      }
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::obsluz);
    server.start();
  }

  public String getAdresa() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/comm.php";
  }

  public void stop() {
    server.stop(0);
  }

  private Map<String, String> uzivatel(String userId) {
    return uzivatele.computeIfAbsent(userId, id -> {
      Map<String, String> u = new LinkedHashMap<>();
      u.put("USERID", id);
      return u;
    });
  }

  private void spoj(String userId1, String userId2) {
    pratele.computeIfAbsent(userId1, id -> new LinkedHashSet<>()).add(userId2);
    pratele.computeIfAbsent(userId2, id -> new LinkedHashSet<>()).add(userId1);
  }

  private Map<String, String> podleAid(String aid) {
    for (Map<String, String> u : uzivatele.values()) {
      if (!aid.isEmpty() && aid.equals(u.get("AID"))) {
        return u;
      }
    }
    return null;
  }

  private synchronized JSONObject odpovez(Map<String, String> pozadavek) throws Exception {
    JSONObject odpoved = new JSONObject();
    Map<String, String> ja = podleAid(pozadavek.getOrDefault("aid", ""));
    switch (pozadavek.getOrDefault("cmd", "")) {
      case "cmd_aktualni_verze": {
        String msg = data.getProperty("verze.MSG", "");
        odpoved.put("VERSION_CODE", Integer.parseInt(data.getProperty("verze.VERSION_CODE", "0")));
        odpoved.put("STATUS", msg.isEmpty() ? 0 : 10);
        odpoved.put("MSG", msg);
        return odpoved;
      }
      case "cmd_udaje_user":
        if (ja == null) {
          return odpoved.put("USERID", "").put("AID", "");
        }
        return new JSONObject(ja);
      case "cmd_nacti_pratele":
        if (ja != null) {
          int i = 0;
          for (String pritelId : pratele.getOrDefault(ja.get("USERID"), Set.of())) {
            if (++i > MAX_PRATEL) {
              break;
            }
            for (Map.Entry<String, String> hodnota : uzivatel(pritelId).entrySet()) {
              odpoved.put(hodnota.getKey() + "_" + i, hodnota.getValue());
            }
          }
        }
        return odpoved;
      case "cmd_spojovaci_klic":
        if (ja == null) {
          return odpoved.put("VYSLEDEK", "CHYBA");
        }
        String klic = String.format("%06d", random.nextInt(1000000));
        klice.put(klic, ja.get("USERID"));
        return odpoved.put("SPOJOVACI_KLIC", klic);
      case "cmd_kod_rodice": {
        String rodic = klice.get(pozadavek.getOrDefault("kod", ""));
        if (ja == null || rodic == null) {
          return odpoved.put("VYSLEDEK", "CHYBA");
        }
        klice.remove(pozadavek.get("kod"));
        spoj(rodic, ja.get("USERID"));
        return odpoved.put("VYSLEDEK", "OK");
      }
      case "cmd_uloz_parametry":
        if (ja == null) {
          return odpoved.put("VYSLEDEK", "CHYBA");
        }
        for (Map.Entry<String, String> hodnota : pozadavek.entrySet()) {
          if (!hodnota.getKey().equals("cmd") && !hodnota.getKey().equals("aid")
              && !hodnota.getKey().equals("USERID")) {
            ja.put(hodnota.getKey(), hodnota.getValue());
          }
        }
        return odpoved.put("VYSLEDEK", "OK");
      default:
        return odpoved.put("VYSLEDEK", "CHYBA");
    }
  }

  private void obsluz(HttpExchange exchange) throws IOException {
    byte[] telo;
    int status = 200;
    try (InputStream in = exchange.getRequestBody()) {
      Map<String, String> pozadavek = new HashMap<>();
      String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      for (String par : form.split("&")) {
        int rovno = par.indexOf('=');
        if (rovno > 0) {
          pozadavek.put(URLDecoder.decode(par.substring(0, rovno), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(rovno + 1), StandardCharsets.UTF_8));
        }
      }
      telo = odpovez(pozadavek).toString().getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      status = 500;
      telo = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, telo.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(telo);
    }
  }

  /** Arguments: the data file (stubs/server-data.properties) and the port (8080). */
  public static void main(String[] args) throws IOException {
    Properties data = new Properties();
    try (InputStreamReader in = new InputStreamReader(
        new FileInputStream(args.length > 0 ? args[0] : "stubs/server-data.properties"), StandardCharsets.UTF_8)) {
      data.load(in);
    }
    StubServer server = new StubServer(data, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
    System.out.println("Stub server: " + server.getAdresa());
  }
}
