/*
 * Stand-in for the billing service, which is outside the SDK: a plain HTTP server on this machine
 * (127.0.0.1, the port of the buy URL in Charge.xml). It reads the parameters of a billing request
 * (Pi, uAccount, VERICODE) and answers as the SDK expects: JSON with hRet "0" for success. A
 * request with a number and no verify code asks for a code and is answered as sent; every charge is
 * answered unpaid unless a test's own call has set it paid; a request without a charge code gets a
 * ServerException reply.
 */
package cn.telvebex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingServer implements HttpHandler {

    public static final int PORT = 18086;

    private final HttpServer mServer;

    private final List<Map<String, String>> mRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private volatile boolean mPaid;

    private BillingServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this);
    }

    public static BillingServer start() throws IOException {
        BillingServer server = new BillingServer();
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Only a test's own call makes charges paid. */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    /** The parameters of each request received, in order. */
    public List<Map<String, String>> requests() {
        return mRequests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(read(exchange.getRequestBody()), params);
        mRequests.add(params);

        String reply;
        String type = "application/json; charset=UTF-8";
        if (isEmpty(params.get("Pi"))) {
            reply = "<ServerException><status>400</status><message>No charge code</message></ServerException>";
            type = "text/xml; charset=UTF-8";
        } else if (!isEmpty(params.get("uAccount")) && isEmpty(params.get("VERICODE"))) {
            reply = "{\"hRet\":\"0\",\"status\":\"Verify code sent to " + params.get("uAccount") + "\"}";
        } else if (mPaid) {
            reply = "{\"hRet\":\"0\",\"status\":\"Paid\"}";
        } else {
            reply = "{\"hRet\":\"1\",\"status\":\"Unpaid\"}";
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
