/*
 * Stand-in for the servers the app calls, which can't be had: a small HTTP server on this machine
 * (JDK com.sun.net.httpserver) that answers from its data file (standin-data.properties beside this
 * file). The string resources misc_server_address_history_update,
 * misc_server_address_history_update_image and custom_server_request_url point the app at it.
 *   POST /history  the history update (ThreadHistoryUpdaterEx): form fields id..., locale,
 *                  signature; XML answer read by ParseXmlHistoryUpdate with the title, brand and
 *                  image path of each sent id the data knows (item.ID.title/brand/image); ids it
 *                  doesn't know are left out of the answer.
 *   GET /image?path=P&dw=W&dh=H  a solid PNG for an image path of the data, else 404.
 *   GET /service?&cont=C&type=T...  the redirect / service URL of SdkDataHolder.loadRedirectUrl:
 *                  an indirect code of the data (code.C) gives its vCard (type vcard) or a redirect
 *                  to its address; a text (type note) is shown as it is; other content that is an
 *                  address is redirected to; anything else is 404, which the app shows as "non
 *                  existing".
 *   GET /page/...  a plain page, for addresses of the data on this machine.
 * Start: java -cp target/classes com.garvofen.server.StandInServer [port] [data file]
 */
package com.garvofen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

public class StandInServer
{
    /** The port the string resources name (values/strings_server.xml). */
    public static final int DEFAULT_PORT = 18765;
    public static final String DEFAULT_DATA = "stubs/com/garvofen/server/standin-data.properties";

    private final Properties mData = new Properties();
    private final HttpServer mServer;

    public StandInServer(int port, File data) throws IOException
    {
        try (Reader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            mData.load(in);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/history", this::history);
        mServer.createContext("/image", this::image);
        mServer.createContext("/service", this::service);
        mServer.createContext("/page/", ex -> send(ex, 200, "text/html", ("<html><body>" + ex.getRequestURI().getPath() + "</body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    public StandInServer start()
    {
        mServer.start();
        return this;
    }

    public void stop()
    {
        mServer.stop(0);
    }

    public int getPort()
    {
        return mServer.getAddress().getPort();
    }

    private void history(HttpExchange ex) throws IOException
    {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
        for (String id : values(body, "id")) {
            String title = mData.getProperty("item." + id + ".title");
            if (title == null) {
                continue;
            }
            xml.append("<item><content>").append(escape(id)).append("</content><title>").append(escape(title))
               .append("</title><brand>").append(escape(mData.getProperty("item." + id + ".brand", "")))
               .append("</brand><imageUrl>").append(escape(mData.getProperty("item." + id + ".image", "")))
               .append("</imageUrl></item>\n");
        }
        send(ex, 200, "text/xml; charset=UTF-8", xml.append("</items>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException
    {
        String query = ex.getRequestURI().getRawQuery();
        String path = first(query, "path");
        if (path == null || !isImagePath(path)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        int w = Integer.parseInt(first(query, "dw") != null ? first(query, "dw") : "128");
        int h = Integer.parseInt(first(query, "dh") != null ? first(query, "dh") : "128");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, 0x3366CC);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private boolean isImagePath(String path)
    {
        for (String key : mData.stringPropertyNames()) {
            if (key.endsWith(".image") && mData.getProperty(key).equals(path)) {
                return true;
            }
        }
        return false;
    }

    private void service(HttpExchange ex) throws IOException
    {
        String query = ex.getRequestURI().getRawQuery();
        String cont = first(query, "cont");
        String type = first(query, "type");
        String known = cont == null ? null : mData.getProperty("code." + cont);
        if (known != null && "vcard".equals(type)) {
            send(ex, 200, "text/x-vcard; charset=UTF-8", known.getBytes(StandardCharsets.UTF_8));
        } else if (known != null) {
            redirect(ex, known);
        } else if (cont != null && "note".equals(type)) {
            send(ex, 200, "text/plain; charset=UTF-8", cont.getBytes(StandardCharsets.UTF_8));
        } else if (cont != null && cont.matches("(?i)(https?|rtsp)://.*")) {
            redirect(ex, cont);
        } else if (cont != null && cont.toLowerCase().startsWith("www.")) {
            redirect(ex, "http://" + cont);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void redirect(HttpExchange ex, String location) throws IOException
    {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** All values of a form field in a query or form body ("a=1&id=2&id=3"). */
    private static List<String> values(String query, String name)
    {
        List<String> result = new ArrayList<String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    result.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static String first(String query, String name)
    {
        List<String> all = values(query, name);
        return all.isEmpty() ? null : all.get(0);
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        StandInServer server = new StandInServer(port, data).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/ with " + data);
    }
}
