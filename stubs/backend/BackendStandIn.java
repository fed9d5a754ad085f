// Stand-in for the app's backend server (content API and shop API) on 127.0.0.1; not part of the app.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Answers the calls of the app's RequestManager (register, launch, screen pages, component data,
 * search, dynamic form, push token, dirty flags) and of the shop's ApiRequests, at
 * {@code /catalogue/ecommerce_catalog_api/3.0/<name>.php/<action>}. The app definition comes from
 * a JSON data file (app.json beside this file); what the app sends is kept in memory. The media the
 * data names at {@code /media/<name>} are the files in the media folder beside it.
 * <p>
 * Data file: page_size; register {app_type, login_enable, login_details}; launch {commonProperties,
 * navigation, retail} (retail.comp_array items may name "show": categories|products, or hold their element_array); screens [the
 * launch Screen fields plus comp_array]; events [calendar_date entries plus screen_id]; shop {title,
 * page_size, screen_seq, special_products_comp_type, categories [id, name, desc, parent, image], tags,
 * products [id, name, summary, description, model, category, brand, sizes, colors, actualprice, price,
 * stock, image, tags, material, dimension, added, is_specification], coupons, taxes, users, reviews,
 * app_details, settings}.
 */
public class BackendStandIn implements HttpHandler {

    private static final String TAG = BackendStandIn.class.getSimpleName();
    public static final String BASE_PATH = "/catalogue/ecommerce_catalog_api/3.0/";
    public static final String ADDED_TO_CART = "Cart updated successfully.";
    public static final String DELETED_FROM_CART = "Product deleted from cart.";

    private final JsonObject data;
    private final Map<Integer, JsonObject> screens = new LinkedHashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> carts = new HashMap<>();
    private final Map<String, JsonObject> addresses = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> reviews = new HashMap<>();
    private final List<JsonObject> formEntries = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private File mediaDir;
    private final Random random = new Random();
    private int nextId = 1000;
    private HttpServer server;
    private int port;

    public BackendStandIn(JsonObject data) {
        this.data = data;
        for (JsonElement e : arr(data, "screens")) {
            JsonObject screen = e.getAsJsonObject();
            for (String key : new String[]{"tag", "dirtyflag", "bypass"}) {
                if (!screen.has(key)) {
                    screen.addProperty(key, "0");
                }
            }
            screens.put(screen.get("screen_id").getAsInt(), screen);
        }
        JsonObject shop = obj(data, "shop");
        for (JsonElement e : arr(shop, "categories")) {
            categories.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(shop, "products")) {
            products.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(shop, "users")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            user.addProperty("user_id", String.valueOf(nextId++));
            users.put(s(user, "email").toLowerCase(Locale.US), user);
        }
        for (JsonElement e : arr(shop, "reviews")) {
            JsonObject review = e.getAsJsonObject();
            reviewsOf(s(review, "product_id")).add(review);
        }
    }

    /**
     * Starts a stand-in on 127.0.0.1. Port 0 takes a free port; see {@link #getPort()}.
     */
    public static BackendStandIn start(int port, File dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        BackendStandIn standIn = new BackendStandIn(data);
        standIn.mediaDir = new File(dataFile.getAbsoluteFile().getParentFile(), "media");
        standIn.listen(port);
        return standIn;
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        PaymentStandIn.register(server, this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        this.port = server.getAddress().getPort();
    }

    /** Usage: BackendStandIn [port] [data file]; port 0 or absent takes a free port. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/backend/app.json");
        BackendStandIn standIn = start(port, dataFile);
        System.out.println(TAG + " listening on " + standIn.getBaseUrl());
    }

    public int getPort() {
        return port;
    }

    /** The value for the app's api_base_url setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE_PATH;
    }

    /** True while a request is being answered. */
    public boolean isBusy() {
        return ((java.util.concurrent.ThreadPoolExecutor) server.getExecutor()).getActiveCount() > 0;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** The phone's network off (false): the server stops listening; on (true): it listens on its port again. */
    public void setReachable(boolean reachable) throws IOException {
        boolean listening = !((java.util.concurrent.ExecutorService) server.getExecutor()).isShutdown();
        if (!reachable && listening) {
            stop();
        } else if (reachable && !listening) {
            listen(port);
        }
    }

    // ---------------------------------------------------------------- calls for tests

    /** The billing service's word that an order is paid; nothing the app sends does this. */
    public synchronized boolean markOrderPaid(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.addProperty("paid", true);
        return true;
    }

    public synchronized boolean isOrderPaid(String orderId) {
        JsonObject order = orders.get(orderId);
        return order != null && order.get("paid").getAsBoolean();
    }

    public synchronized List<JsonObject> getOrders() {
        return new ArrayList<>(orders.values());
    }

    /** The code that would have been e-mailed for sign-up verification or a password reset. */
    public synchronized String getMailedCode(String email) {
        JsonObject user = users.get(email.toLowerCase(Locale.US));
        return user == null ? null : s(user, "otp");
    }

    /** A copy of the user the backend holds under this e-mail address, or null. */
    public synchronized JsonObject getUser(String email) {
        JsonObject user = users.get(email.toLowerCase(Locale.US));
        return user == null ? null : user.deepCopy();
    }

    public synchronized List<JsonObject> getFormEntries() {
        return new ArrayList<>(formEntries);
    }

    /** Contact, feedback, report and block messages, each with its "kind". */
    public synchronized List<JsonObject> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized String getPushToken(String deviceId) {
        JsonObject device = devices.get(deviceId);
        return device == null ? null : s(device, "push_token");
    }

    /** The publisher's word that the app is (no longer) valid; the data file may say it too ("app_valid"). */
    public synchronized void setAppValid(boolean valid) {
        data.addProperty("app_valid", valid);
    }

    /** The publisher's choice of what the app opens on: 1 its screens, 2 the shop, 3 the catalogue. */
    public synchronized void setPrimaryAppType(int type) {
        obj(obj(data, "launch"), "commonProperties").addProperty("primary_app_type", type);
    }

    /** Changes a screen on the server side: a new title and a newer server_time, for dirty flags. */
    public synchronized void updateScreen(int screenId, String title) {
        JsonObject screen = screens.get(screenId);
        obj(screen, "screen_properties").addProperty("title", title);
        long time = Math.max(parseLong(s(screen, "server_time")) + 1, System.currentTimeMillis() / 1000);
        screen.addProperty("server_time", String.valueOf(time));
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.contains("/files/")) {
                byte[] content;
                synchronized (this) {
                    content = files.get(path.substring(path.lastIndexOf('/') + 1));
                }
                serveFile(exchange, content);
                return;
            }
            if (path.startsWith("/media/")) {
                File media = new File(mediaDir, path.substring(path.lastIndexOf('/') + 1));
                serveFile(exchange, media.isFile() ? Files.readAllBytes(media.toPath()) : null);
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, params, parts);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            int php = path.lastIndexOf(".php/");
            String call = php < 0 ? "" : path.substring(path.lastIndexOf('/', php) + 1).toLowerCase(Locale.US);
            JsonObject reply;
            synchronized (this) {
                reply = answer(call, params, parts);
                if (reply != null && data.has("app_valid")) {
                    obj(reply, "response").addProperty("app_valid", s(data, "app_valid"));
                }
            }
            send(exchange, reply == null ? 404 : 200, reply == null
                    ? fail("Unknown call " + path, "404") : reply);
        } catch (Exception e) {
            System.err.println(TAG + ": " + e);
            e.printStackTrace();
            send(exchange, 500, fail("Server error: " + e, "500"));
        }
    }

    private JsonObject answer(String call, Map<String, String> p, Map<String, byte[]> parts) {
        switch (call) {
            // content API (network.RequestManager, network.ApiUrls)
            case "register.php/register": return register(p);
            case "launch.php/launch": return launch(p);
            case "screen.php/screen":
            case "getscreen.php/screen": return screenPage(p);
            case "eventdatatest.php/event": return events(p);
            case "search.php/search": return search(p);
            case "userformdata.php/form": return submitForm(p);
            case "pushtoken.php/push":
            case "push.php/savepushtoken": return pushToken(p);
            case "dirtyflag.php/dirty": return dirtyFlags(p);
            case "upload.php/index": return upload(parts);
            // shop API (catalog.utils.Constants.RequestParam)
            case "screen.php/screendetail": return categoryPage(p);
            case "product1.php/viewproducts": return productPage(p, false);
            case "product.php/gettagdata": return productPage(p, true);
            case "product1.php/viewproductdetail": return productDetail(p);
            case "product.php/viewproductreviews": return reviewPage(p);
            case "product.php/saveproductreviews": return saveReview(p);
            case "search.php/searchproducts": return searchProducts(p);
            case "cart.php/addtocart": return addToCart(p);
            case "cart.php/viewcarttax": return viewCart(p);
            case "cart.php/updatecartquantity": return updateQuantity(p);
            case "cart.php/deletecart": return deleteFromCart(p);
            case "cart.php/checkcouponcode": return checkCoupon(p);
            case "customer.php/getcustomeraddress": return getAddress(p);
            case "customer.php/updatecustomeraddress": return updateAddress(p);
            case "order.php/placeorder": return placeOrder(p);
            case "order.php/orderconfirm": return confirmOrder(p);
            case "order.php/myorders": return myOrders(p);
            case "customer.php/customerregister": return registerUser(p);
            case "customer.php/customerlogin": return login(p);
            case "customer.php/verifyregistereduser": return verifyUser(p);
            case "customer.php/resendacticationcode": return resendCode(p);
            case "customer.php/customerforgot": return forgotPassword(p);
            case "customer.php/updateforgotpassword": return changePassword(p);
            case "customer.php/customerlogout": return logout(p);
            case "profile.php/profiledetail": return profile(p);
            case "profile.php/updateprofiledetail": return updateProfile(p);
            case "profile.php/uploadimage": return uploadImage(p);
            case "contactus.php/contact": return store("contact", p, "Thank you, we will contact you soon.");
            case "feedback.php/feedback": return store("feedback", p, "Thank you for your feedback.");
            case "reportabuse.php/abuse": return store("report", p, "Your report has been sent.");
            case "adminblockusers.php/block": return store("block", p, "The user has been reported.");
            case "getapplogo.php/getapplogo": return appLogo();
            case "settings.php/settingsdetail": return settings(p);
            case "notification.php/notification": return toggleNotification(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- content API

    private JsonObject register(Map<String, String> p) {
        JsonObject device = device(p.get("device_id"));
        JsonObject config = obj(data, "register");
        JsonObject reply = ok("Device registered");
        JsonObject register = new JsonObject();
        register.addProperty("EncryptoAuth", s(device, "auth_token"));
        register.addProperty("app_type", s(config, "app_type"));
        reply.add("register", register);
        reply.addProperty("login_enable", config.has("login_enable") ? config.get("login_enable").getAsInt() : 0);
        reply.addProperty("login_details", obj(config, "login_details").toString());
        return reply;
    }

    private JsonObject launch(Map<String, String> p) {
        JsonObject device = device(p.get("device_id"));
        JsonObject launch = obj(data, "launch");
        JsonObject reply = ok("Launch data");
        JsonObject common = obj(launch, "commonProperties").deepCopy();
        common.addProperty("auth_token", s(device, "auth_token"));
        common.addProperty("last_login", s(device, "last_login"));
        common.addProperty("notification", s(device, "notification"));
        device.addProperty("last_login", now());
        reply.add("commonProperties", common);
        JsonArray screenData = new JsonArray();
        for (JsonObject screen : screens.values()) {
            JsonObject entry = screen.deepCopy();
            entry.remove("comp_array");
            entry.addProperty("comp_count", arr(screen, "comp_array").size());
            screenData.add(entry);
        }
        JsonObject content = new JsonObject();
        content.add("screen_data", screenData);
        reply.add("content", content);
        reply.add("navigation", obj(launch, "navigation"));
        reply.add("retail", retail(obj(launch, "retail")));
        return reply;
    }

    /** Fills each retail component that names a "show" (categories or products) from the shop. */
    private JsonObject retail(JsonObject retail) {
        JsonObject copy = retail.deepCopy();
        for (JsonElement e : arr(copy, "comp_array")) {
            JsonObject comp = e.getAsJsonObject();
            String show = s(comp, "show");
            comp.remove("show");
            JsonArray elements = arr(comp, "element_array");
            if (show.equals("categories")) {
                for (JsonObject category : childCategories("0")) {
                    elements.add(retailElement(category, true));
                }
            } else if (show.equals("products")) {
                for (JsonObject product : products.values()) {
                    elements.add(retailElement(product, false));
                }
            }
            comp.add("element_array", elements);
            comp.addProperty("element_count", elements.size());
        }
        return copy;
    }

    private JsonObject screenPage(Map<String, String> p) {
        JsonObject screen = screens.get(parseInt(p.get("screen_id")));
        if (screen == null) {
            return fail("Screen not found", "404");
        }
        JsonArray comps = arr(screen, "comp_array");
        int offset = Math.max(0, parseInt(p.get("offset")));
        int end = Math.min(comps.size(), offset + pageSize(data));
        JsonObject page = screen.deepCopy();
        JsonArray slice = new JsonArray();
        for (int i = offset; i < end; i++) {
            slice.add(comps.get(i));
        }
        page.add("comp_array", slice);
        page.addProperty("comp_count", comps.size());
        page.addProperty("pagination", end < comps.size() ? "cof" : "eof");
        if (!page.has("bypass")) {
            page.addProperty("bypass", "0");
        }
        return ok("Screen data", "screen_data", page);
    }

    /** Calendar events of the month (and the day, when one is sent), for screen_id. */
    private JsonObject events(Map<String, String> p) {
        String prefix = p.get("year") + "-" + p.get("month") + (p.containsKey("day") ? "-" + p.get("day") : "");
        int screenId = parseInt(p.get("screen_id"));
        JsonArray found = new JsonArray();
        for (JsonElement e : arr(data, "events")) {
            JsonObject event = e.getAsJsonObject();
            if (event.get("screen_id").getAsInt() == screenId && s(event, "start_time").startsWith(prefix)) {
                JsonObject copy = event.deepCopy();
                copy.remove("screen_id");
                found.add(copy);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("calendar_date", found);
        return ok(found.size() + " events", "data", payload);
    }

    /**
     * Content components whose text holds the query, then products; ctcount and rtcount say how
     * many of each the app already has.
     */
    private JsonObject search(Map<String, String> p) {
        String query = p.getOrDefault("searchItem", "").trim().toLowerCase(Locale.US);
        List<JsonObject> content = new ArrayList<>();
        for (JsonObject screen : screens.values()) {
            for (JsonElement e : arr(screen, "comp_array")) {
                JsonObject comp = e.getAsJsonObject();
                if (!query.isEmpty() && texts(obj(comp, "comp_elements")).toLowerCase(Locale.US).contains(query)) {
                    content.add(comp);
                }
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : products.values()) {
            if (!query.isEmpty() && productText(product).contains(query)) {
                found.add(product);
            }
        }
        List<JsonObject> filtered = sort(filter(found, p.get("filterquery")), p.get("sortorder"));
        int offset = Math.max(0, parseInt(p.get("offset")));
        int ct = isNumber(p.get("ctcount")) ? parseInt(p.get("ctcount")) : Math.min(offset, content.size());
        int rt = isNumber(p.get("rtcount")) ? parseInt(p.get("rtcount")) : Math.max(0, offset - ct);
        int size = pageSize(data);
        JsonArray page = new JsonArray();
        while (page.size() < size && ct < content.size()) {
            JsonObject comp = content.get(ct++);
            JsonObject item = new JsonObject();
            item.addProperty("comp_type", comp.get("comp_type").getAsInt());
            item.addProperty("comp_id", String.valueOf(comp.get("comp_id").getAsInt()));
            item.addProperty("linkto_screenid", comp.has("linkto_screenid") ? comp.get("linkto_screenid").getAsInt() : 0);
            item.addProperty("background_color", s(comp, "background_color"));
            item.add("comp_elements", obj(comp, "comp_elements"));
            page.add(item);
        }
        while (page.size() < size && rt < filtered.size()) {
            JsonObject product = filtered.get(rt++);
            JsonObject item = new JsonObject();
            item.addProperty("comp_type", 1001);
            item.addProperty("comp_id", s(product, "id"));
            item.addProperty("linkto_screenid", 0);
            item.addProperty("background_color", "");
            item.add("comp_elements", productElements(product));
            page.add(item);
        }
        JsonObject reply = ok(page.size() + " results");
        reply.add("search_data", page);
        reply.add("filterItems", filterItems(found, p.get("filterquery")));
        reply.addProperty("pagination", ct < content.size() || rt < filtered.size() ? "cof" : "eof");
        reply.addProperty("rtcount", String.valueOf(rt));
        reply.addProperty("ctcount", String.valueOf(ct));
        return reply;
    }

    private JsonObject submitForm(Map<String, String> p) {
        JsonObject screen = screens.get(parseInt(p.get("screen_id")));
        if (screen == null || !s(screen, "screen_type").equals("21")) {
            return fail("No form on this screen", "404");
        }
        JsonElement form;
        try {
            form = new JsonParser().parse(p.getOrDefault("form_data", ""));
        } catch (Exception e) {
            return fail("The form data could not be read", "400");
        }
        if (form == null || !form.isJsonObject()) {
            return fail("The form data could not be read", "400");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("entry_id", String.valueOf(nextId++));
        entry.addProperty("screen_id", screen.get("screen_id").getAsInt());
        entry.addProperty("device_id", p.get("device_id"));
        entry.addProperty("send_email", p.get("send_email"));
        entry.addProperty("time", now());
        entry.add("form_data", form);
        formEntries.add(entry);
        return ok("Form submitted successfully");
    }

    private JsonObject pushToken(Map<String, String> p) {
        String token = p.get("pushToken");
        if (token == null || token.isEmpty() || token.equals("null")) {
            return fail("No push token", "400");
        }
        device(p.get("device_id")).addProperty("push_token", token);
        return ok("Push token saved");
    }

    /** The screens whose server_time is newer than the one the app holds. */
    private JsonObject dirtyFlags(Map<String, String> p) {
        JsonArray dirty = new JsonArray();
        JsonArray sent;
        try {
            sent = new JsonParser().parse(p.getOrDefault("screen_data", "[]")).getAsJsonArray();
        } catch (Exception e) {
            return fail("The screen list could not be read", "400");
        }
        for (JsonElement e : sent) {
            JsonObject held = e.getAsJsonObject();
            JsonObject screen = screens.get(held.get("screen_id").getAsInt());
            String appTime = held.has("server_time") && !held.get("server_time").isJsonNull()
                    ? held.get("server_time").getAsString() : "";
            if (screen != null && (!isNumber(appTime) || parseLong(s(screen, "server_time")) > parseLong(appTime))) {
                JsonObject entry = new JsonObject();
                entry.addProperty("screen_id", screen.get("screen_id").getAsInt());
                entry.addProperty("server_time", s(screen, "server_time"));
                dirty.add(entry);
            }
        }
        return ok(dirty.size() + " screens changed", "dirty_screen", dirty);
    }

    /** Screen_21's multipart upload of field "filename". */
    private JsonObject upload(Map<String, byte[]> parts) {
        byte[] file = parts.get("filename");
        JsonObject reply = new JsonObject();
        JsonObject response = new JsonObject();
        if (file == null || file.length == 0) {
            response.addProperty("msg_code", 400);
            response.addProperty("msg", "No file");
        } else {
            response.addProperty("msg_code", 200);
            response.addProperty("file_url", saveFile(file, new String(parts.getOrDefault("filename.name", new byte[0]), StandardCharsets.UTF_8)));
        }
        reply.add("response", response);
        return reply;
    }

    // ---------------------------------------------------------------- shop: catalogue

    private JsonObject categoryPage(Map<String, String> p) {
        String categoryId = p.getOrDefault("category_id", "0");
        JsonObject category = categories.get(categoryId);
        List<JsonObject> children = childCategories(categoryId);
        int offset = Math.max(0, parseInt(p.get("offset")));
        int end = Math.min(children.size(), offset + pageSize(obj(data, "shop")));
        JsonArray preference = new JsonArray();
        for (JsonObject child : children.subList(Math.min(offset, end), end)) {
            JsonObject item = new JsonObject();
            item.addProperty("imageurl", s(child, "image"));
            item.addProperty("itemdesc", s(child, "desc"));
            item.addProperty("itemheading", s(child, "name"));
            item.addProperty("itemid", s(child, "id"));
            item.addProperty("is_child_category", childCategories(s(child, "id")).isEmpty() ? "0" : "1");
            preference.add(item);
        }
        JsonObject elements = new JsonObject();
        elements.add("preference_array", preference);
        JsonObject screenData = listScreen(category == null ? s(obj(data, "shop"), "title") : s(category, "name"),
                elements, end < children.size());
        return ok("Categories", "screen_data", screenData);
    }

    /** A category's products (its sub-categories included), or a tag's with byTag. */
    private JsonObject productPage(Map<String, String> p, boolean byTag) {
        String id = p.getOrDefault("category_id", "");
        String title;
        List<JsonObject> found = new ArrayList<>();
        if (byTag) {
            JsonObject tag = find(arr(obj(data, "shop"), "tags"), "id", id);
            if (tag == null) {
                return fail("Tag not found", "404");
            }
            title = s(tag, "name");
            for (JsonObject product : products.values()) {
                if (contains(arr(product, "tags"), id)) {
                    found.add(product);
                }
            }
        } else {
            JsonObject category = categories.get(id);
            if (category == null) {
                return fail("Category not found", "404");
            }
            title = s(category, "name");
            for (JsonObject product : products.values()) {
                if (inCategory(s(product, "category"), id)) {
                    found.add(product);
                }
            }
        }
        List<JsonObject> shown = sort(filter(found, p.get("filterquery")), p.get("sortorder"));
        int offset = Math.max(0, parseInt(p.get("offset")));
        int end = Math.min(shown.size(), offset + pageSize(obj(data, "shop")));
        JsonArray items = new JsonArray();
        for (JsonObject product : shown.subList(Math.min(offset, end), end)) {
            JsonObject item = new JsonObject();
            item.addProperty("imageurl", s(product, "image"));
            item.addProperty("itemheading", s(product, "name"));
            item.addProperty("itemdesc", s(product, "summary"));
            item.addProperty("actualprice", s(product, "actualprice"));
            item.addProperty("price", s(product, "price"));
            item.addProperty("itemid", s(product, "id"));
            item.addProperty("discount", discount(product));
            items.add(item);
        }
        JsonObject elements = new JsonObject();
        elements.add("products_array", items);
        JsonObject reply = ok("Products");
        reply.add("screen_data", listScreen(title, elements, end < shown.size()));
        reply.add("filterItems", filterItems(found, p.get("filterquery")));
        return reply;
    }

    private JsonObject productDetail(Map<String, String> p) {
        JsonObject product = products.get(p.get("product_id"));
        if (product == null) {
            return fail("Product not found", "404");
        }
        JsonObject elements = new JsonObject();
        elements.addProperty("itemid", s(product, "id"));
        elements.addProperty("prod_title", s(product, "name"));
        elements.addProperty("price", s(product, "price"));
        elements.addProperty("actualprice", s(product, "actualprice"));
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("imageurl", s(product, "image"));
        image.addProperty("image_height", "1");
        image.addProperty("image_width", "1");
        images.add(image);
        elements.add("images", images);
        JsonObject share = new JsonObject();
        share.addProperty("share_text", s(product, "name") + " - " + s(product, "summary"));
        share.addProperty("share_link", "");
        elements.add("sharedata", share);
        JsonObject description = new JsonObject();
        description.addProperty("heading", s(product, "name"));
        description.addProperty("model", s(product, "model"));
        description.addProperty("subheading", s(product, "description"));
        elements.add("description", description);
        JsonArray properties = new JsonArray();
        List<String> colours = new ArrayList<>();
        for (JsonElement c : arr(product, "colors")) {
            colours.add(s(c.getAsJsonObject(), "name"));
        }
        addProperty(properties, "0", "Colour", String.join(",", colours));
        addProperty(properties, "1", "Size", String.join(",", strings(arr(product, "sizes"))));
        addProperty(properties, "2", "Brand", s(product, "brand"));
        elements.add("properties", properties);
        elements.add("reviews", ratingSummary(s(product, "id")));
        JsonArray special = new JsonArray();
        List<JsonObject> similar = new ArrayList<>();
        List<JsonObject> sameBrand = new ArrayList<>();
        for (JsonObject other : products.values()) {
            if (other == product) {
                continue;
            }
            if (s(other, "category").equals(s(product, "category"))) {
                similar.add(other);
            }
            if (s(other, "brand").equals(s(product, "brand"))) {
                sameBrand.add(other);
            }
        }
        special.add(specialProducts("Similar products", similar));
        special.add(specialProducts("More from " + s(product, "brand"), sameBrand));
        elements.add("special_products", special);
        JsonObject screenData = new JsonObject();
        screenData.add("screen_seq", arr(obj(data, "shop"), "screen_seq"));
        screenData.add("elements", elements);
        return ok("Product detail", "screen_data", screenData);
    }

    private JsonObject reviewPage(Map<String, String> p) {
        String productId = p.get("product_id");
        if (!products.containsKey(productId)) {
            return fail("Product not found", "404");
        }
        List<JsonObject> list = new ArrayList<>(reviewsOf(productId));
        Collections.reverse(list);
        int offset = Math.max(0, parseInt(p.get("offset")));
        int end = Math.min(list.size(), offset + pageSize(obj(data, "shop")));
        JsonArray page = new JsonArray();
        for (JsonObject review : list.subList(Math.min(offset, end), end)) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"rating", "title", "user_name", "updated", "description"}) {
                item.addProperty(key, s(review, key));
            }
            page.add(item);
        }
        JsonObject elements = new JsonObject();
        elements.add("rating_and_reviews", ratingSummary(productId));
        elements.add("reviews_array", page);
        JsonObject screenData = new JsonObject();
        screenData.addProperty("pagination", end < list.size() ? "cof" : "eof");
        screenData.add("elements", elements);
        return ok("Reviews", "screen_data", screenData);
    }

    private JsonObject saveReview(Map<String, String> p) {
        JsonObject user = users.get(email(p));
        if (user == null) {
            return fail("Please log in to write a review", "401");
        }
        String productId = p.get("product_id");
        int rating = parseInt(p.get("rating"));
        if (!products.containsKey(productId)) {
            return fail("Product not found", "404");
        }
        if (rating < 1 || rating > 5) {
            return fail("Please give 1 to 5 stars", "400");
        }
        JsonObject review = new JsonObject();
        review.addProperty("product_id", productId);
        review.addProperty("email", s(user, "email"));
        review.addProperty("user_name", s(user, "name"));
        review.addProperty("rating", String.valueOf(rating));
        review.addProperty("title", p.getOrDefault("review_title", ""));
        review.addProperty("description", p.getOrDefault("review", ""));
        review.addProperty("updated", now());
        reviewsOf(productId).add(review);
        JsonObject screenData = new JsonObject();
        screenData.addProperty("order_status", "Thank you for your review.");
        return ok("Review saved", "screen_data", screenData);
    }

    private JsonObject searchProducts(Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.US);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : products.values()) {
            if (!keyword.isEmpty() && productText(product).contains(keyword)) {
                found.add(product);
            }
        }
        int offset = Math.max(0, parseInt(p.get("offset")));
        int end = Math.min(found.size(), offset + pageSize(obj(data, "shop")));
        JsonArray items = new JsonArray();
        for (JsonObject product : found.subList(Math.min(offset, end), end)) {
            JsonObject item = productElements(product);
            item.addProperty("imageurl", s(product, "image"));
            items.add(item);
        }
        JsonObject elements = new JsonObject();
        elements.add("products_array", items);
        return ok(found.size() + " products", "screen_data", listScreen(p.getOrDefault("keyword", ""), elements, end < found.size()));
    }

    // ---------------------------------------------------------------- shop: cart and orders

    private JsonObject addToCart(Map<String, String> p) {
        String email = email(p);
        if (!users.containsKey(email)) {
            return fail("Please log in to use the cart", "401");
        }
        JsonObject wanted;
        try {
            wanted = new JsonParser().parse(p.getOrDefault("cart_data", "")).getAsJsonObject();
        } catch (Exception e) {
            return fail("The cart data could not be read", "400");
        }
        JsonObject product = products.get(s(wanted, "product_id"));
        if (product == null) {
            return fail("Product not found", "404");
        }
        int qty = Math.max(1, parseInt(s(wanted, "qty")));
        JsonObject line = null;
        for (JsonObject item : cartOf(email)) {
            if (s(item, "product_id").equals(s(product, "id")) && s(item, "size").equals(s(wanted, "size"))
                    && s(item, "color").equals(s(wanted, "color"))) {
                line = item;
            }
        }
        int total = qty + (line == null ? 0 : line.get("qty").getAsInt());
        if (total > stock(product)) {
            return fail("Only " + stock(product) + " left in stock", "409");
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("cart_sequence_id", String.valueOf(nextId++));
            line.addProperty("product_id", s(product, "id"));
            line.addProperty("size", s(wanted, "size"));
            line.addProperty("color", s(wanted, "color"));
            cartOf(email).add(line);
        }
        line.addProperty("qty", total);
        JsonObject screenData = new JsonObject();
        screenData.addProperty("status", ADDED_TO_CART);
        screenData.addProperty("cart_sequence_id", s(line, "cart_sequence_id"));
        screenData.addProperty("cartcount", String.valueOf(cartOf(email).size()));
        return ok(ADDED_TO_CART, "screen_data", screenData);
    }

    private JsonObject viewCart(Map<String, String> p) {
        String email = email(p);
        if (!users.containsKey(email)) {
            return fail("Please log in to use the cart", "401");
        }
        JsonArray cart = new JsonArray();
        for (JsonObject line : cartOf(email)) {
            JsonObject product = products.get(s(line, "product_id"));
            JsonObject item = new JsonObject();
            item.addProperty("itemid", s(product, "id"));
            item.addProperty("image", s(product, "image"));
            item.addProperty("title", s(product, "name"));
            item.addProperty("actualprice", s(product, "actualprice"));
            item.addProperty("price", s(product, "price"));
            item.addProperty("qty", line.get("qty").getAsInt());
            item.addProperty("material", s(product, "material"));
            item.addProperty("color", s(line, "color"));
            item.addProperty("size", s(line, "size"));
            item.addProperty("dimension", s(product, "dimension"));
            item.addProperty("cart_sequence_id", s(line, "cart_sequence_id"));
            item.addProperty("max_quantity", String.valueOf(stock(product)));
            cart.add(item);
        }
        JsonObject screenData = new JsonObject();
        screenData.add("cart", cart);
        screenData.add("taxes", arr(obj(data, "shop"), "taxes"));
        screenData.addProperty("cart_id", s(users.get(email), "user_id"));
        return ok(cart.size() + " items", "screen_data", screenData);
    }

    private JsonObject updateQuantity(Map<String, String> p) {
        JsonObject line = cartLine(p);
        if (line == null) {
            return fail("This item is no longer in your cart", "404");
        }
        int qty = parseInt(p.get("quantity"));
        JsonObject product = products.get(s(line, "product_id"));
        if (qty < 1 || qty > stock(product)) {
            return fail("Only " + stock(product) + " left in stock", "409");
        }
        line.addProperty("qty", qty);
        JsonObject screenData = new JsonObject();
        screenData.addProperty("status", ADDED_TO_CART);
        return ok(ADDED_TO_CART, "screen_data", screenData);
    }

    private JsonObject deleteFromCart(Map<String, String> p) {
        JsonObject line = cartLine(p);
        if (line == null) {
            return fail("This item is no longer in your cart", "404");
        }
        cartOf(email(p)).remove(line);
        JsonObject screenData = new JsonObject();
        screenData.addProperty("status", DELETED_FROM_CART);
        return ok(DELETED_FROM_CART, "screen_data", screenData);
    }

    private JsonObject checkCoupon(Map<String, String> p) {
        JsonObject coupon = find(arr(obj(data, "shop"), "coupons"), "code", p.getOrDefault("coupon", "").toLowerCase(Locale.US));
        if (coupon == null) {
            return fail("Invalid promo code", "404");
        }
        JsonObject couponData = new JsonObject();
        couponData.addProperty("is_percent", s(coupon, "is_percent"));
        couponData.addProperty("amount", s(coupon, "amount"));
        JsonObject screenData = new JsonObject();
        screenData.add("coupon_data", couponData);
        return ok("Promo code applied", "screen_data", screenData);
    }

    private JsonObject getAddress(Map<String, String> p) {
        JsonObject address = addresses.get(email(p));
        if (address == null) {
            return fail("No delivery address yet", "404");
        }
        JsonObject screenData = new JsonObject();
        screenData.add("address", address);
        return ok("Address", "screen_data", screenData);
    }

    private JsonObject updateAddress(Map<String, String> p) {
        String email = email(p);
        JsonObject user = users.get(email);
        if (user == null) {
            return fail("Please log in first", "401");
        }
        for (String key : new String[]{"fname", "address_1", "city", "postcode", "country"}) {
            if (p.getOrDefault(key, "").trim().isEmpty()) {
                return fail("Please fill in " + key.replace('_', ' '), "400");
            }
        }
        JsonObject address = new JsonObject();
        address.addProperty("address_1", p.get("address_1"));
        address.addProperty("address_2", p.getOrDefault("address_2", ""));
        address.addProperty("city", p.get("city"));
        address.addProperty("state", p.getOrDefault("state", ""));
        address.addProperty("postcode", p.get("postcode"));
        address.addProperty("country", p.get("country"));
        address.addProperty("firstname", p.get("fname"));
        address.addProperty("mobile", s(user, "phone"));
        addresses.put(email, address);
        JsonObject screenData = new JsonObject();
        screenData.addProperty("address_status", "Address saved");
        return ok("Address saved", "screen_data", screenData);
    }

    /** Prices the cart into an unpaid order; the cart is emptied when the order is confirmed. */
    private JsonObject placeOrder(Map<String, String> p) {
        String email = email(p);
        if (!users.containsKey(email)) {
            return fail("Please log in first", "401");
        }
        if (cartOf(email).isEmpty()) {
            return fail("Your cart is empty", "400");
        }
        if (!addresses.containsKey(email)) {
            return fail("Please add a delivery address", "400");
        }
        JsonArray lines = new JsonArray();
        double subtotal = 0;
        for (JsonObject line : cartOf(email)) {
            JsonObject product = products.get(s(line, "product_id"));
            int qty = line.get("qty").getAsInt();
            if (qty > stock(product)) {
                return fail(s(product, "name") + ": only " + stock(product) + " left in stock", "409");
            }
            double price = unitPrice(product);
            subtotal += price * qty;
            JsonObject item = new JsonObject();
            item.addProperty("product_id", s(product, "id"));
            item.addProperty("name", s(product, "name"));
            item.addProperty("price", money(price));
            item.addProperty("quantity", String.valueOf(qty));
            item.addProperty("size", s(line, "size"));
            item.addProperty("color", s(line, "color"));
            item.addProperty("image", s(product, "image"));
            lines.add(item);
        }
        double tax = 0;
        for (JsonElement e : arr(obj(data, "shop"), "taxes")) {
            tax += subtotal * parseDouble(s(e.getAsJsonObject(), "taxValue")) / 100;
        }
        JsonObject order = new JsonObject();
        String orderId = String.valueOf(nextId++);
        order.addProperty("order_id", orderId);
        order.addProperty("email", email);
        order.addProperty("order_date", now());
        order.add("products", lines);
        order.addProperty("subtotal", money(subtotal));
        order.addProperty("tax", money(tax));
        order.addProperty("total", money(subtotal + tax));
        order.add("address", addresses.get(email).deepCopy());
        for (String key : new String[]{"delivery_date", "delivery_time", "remark"}) {
            order.addProperty(key, p.getOrDefault(key, ""));
        }
        order.addProperty("status", "Pending");
        order.addProperty("paid", false);
        orders.put(orderId, order);
        JsonObject screenData = new JsonObject();
        screenData.addProperty("order_id", orderId);
        return ok("Order placed", "screen_data", screenData);
    }

    /**
     * Confirms an order. Payment is the billing service's word ({@link #markOrderPaid}); the
     * transaction status the app reports is only recorded.
     */
    private JsonObject confirmOrder(Map<String, String> p) {
        JsonObject order = orders.get(p.get("order_id"));
        if (order == null || !s(order, "email").equals(email(p))) {
            return fail("Order not found", "404");
        }
        if (s(order, "status").equals("Pending")) {
            for (JsonElement e : arr(order, "products")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject product = products.get(s(item, "product_id"));
                product.addProperty("stock", Math.max(0, stock(product) - parseInt(s(item, "quantity"))));
                product.addProperty("sold", parseInt(s(product, "sold")) + parseInt(s(item, "quantity")));
            }
            cartOf(s(order, "email")).clear();
            order.addProperty("status", "Confirmed");
        }
        order.addProperty("payment_type", p.getOrDefault("payment_type", ""));
        order.addProperty("payment_gateway", p.getOrDefault("payment_gateway", ""));
        order.addProperty("transaction_id", p.getOrDefault("transaction_id", ""));
        order.addProperty("transaction_status", p.getOrDefault("transaction_status", ""));
        String status = order.get("paid").getAsBoolean() ? "Paid"
                : "0".equals(p.get("payment_type")) ? "Confirmed, cash on delivery" : "Confirmed, payment pending";
        JsonObject screenData = new JsonObject();
        screenData.addProperty("order_status", status);
        screenData.addProperty("order_id", s(order, "order_id"));
        return ok(status, "screen_data", screenData);
    }

    private JsonObject myOrders(Map<String, String> p) {
        String email = email(p);
        if (!users.containsKey(email)) {
            return fail("Please log in first", "401");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (s(order, "email").equals(email) && !s(order, "status").equals("Pending")) {
                mine.add(0, order);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject order : mine) {
            JsonObject item = new JsonObject();
            item.addProperty("order_id", s(order, "order_id"));
            item.addProperty("order_date", s(order, "order_date"));
            JsonArray lines = new JsonArray();
            for (JsonElement e : arr(order, "products")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject product = new JsonObject();
                product.addProperty("name", s(line, "name"));
                product.addProperty("price", s(line, "price"));
                product.addProperty("status", order.get("paid").getAsBoolean() ? "Paid" : s(order, "status"));
                product.addProperty("quantity", s(line, "quantity"));
                product.addProperty("image", s(line, "image"));
                lines.add(product);
            }
            item.add("products", lines);
            list.add(item);
        }
        JsonObject screenData = new JsonObject();
        screenData.add("orders", list);
        JsonObject reply = ok(list.size() + " orders");
        reply.getAsJsonObject("response").addProperty("auth_token", s(users.get(email), "auth_token"));
        reply.add("screen_data", screenData);
        return reply;
    }

    // ---------------------------------------------------------------- shop: customers

    /** E-mail sign-up waits for the mailed code; a Facebook sign-up (login_type 0) logs in at once. */
    private JsonObject registerUser(Map<String, String> p) {
        String email = email(p);
        boolean facebook = "0".equals(p.get("login_type"));
        if (email.isEmpty() || !email.contains("@")) {
            return fail("Please enter a valid e-mail address", "400");
        }
        JsonObject user = users.get(email);
        if (user != null && user.get("verified").getAsBoolean() && !facebook) {
            return fail("This e-mail address is already registered", "409");
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", String.valueOf(nextId++));
            user.addProperty("email", p.get("email").trim());
            user.addProperty("verified", false);
            users.put(email, user);
        }
        user.addProperty("name", p.getOrDefault("name", ""));
        user.addProperty("phone", p.getOrDefault("phone", ""));
        user.addProperty("gender", p.getOrDefault("gender", ""));
        user.addProperty("newsletter", p.getOrDefault("newsletter", ""));
        user.addProperty("login_type", p.getOrDefault("login_type", ""));
        if (facebook) {
            user.addProperty("facebook_id", p.getOrDefault("uuid", ""));
            user.addProperty("verified", true);
            return loggedIn(user, "Login successful");
        }
        if (p.getOrDefault("password", "").isEmpty()) {
            return fail("Please enter a password", "400");
        }
        user.addProperty("password", p.get("password"));
        user.addProperty("otp", newCode());
        return userReply(ok("Please check your e-mail for the verification code"), user);
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject user = users.get(email(p));
        if (user == null || !p.getOrDefault("password", "").equals(s(user, "password"))) {
            return fail("Wrong e-mail address or password", "401");
        }
        if (!user.get("verified").getAsBoolean()) {
            return fail("Please verify your e-mail address first", "403");
        }
        return loggedIn(user, "Login successful");
    }

    private JsonObject verifyUser(Map<String, String> p) {
        JsonObject user = users.get(email(p));
        if (user == null) {
            return fail("This e-mail address is not registered", "404");
        }
        if (!user.get("verified").getAsBoolean() && (s(user, "otp").isEmpty() || !s(user, "otp").equals(p.get("otp")))) {
            return fail("Wrong verification code", "406");
        }
        user.addProperty("verified", true);
        user.addProperty("otp", "");
        return loggedIn(user, "Verification complete");
    }

    private JsonObject resendCode(Map<String, String> p) {
        JsonObject user = users.get(email(p));
        if (user == null) {
            return fail("This e-mail address is not registered", "404");
        }
        if (user.get("verified").getAsBoolean()) {
            return fail("This e-mail address is already verified", "409");
        }
        user.addProperty("otp", newCode());
        return ok("A new code has been sent");
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        JsonObject user = users.get(email(p));
        if (user == null) {
            return fail("This e-mail address is not registered", "404");
        }
        user.addProperty("otp", newCode());
        return ok("A reset code has been sent to your e-mail");
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject user = users.get(email(p));
        if (user == null) {
            return fail("This e-mail address is not registered", "404");
        }
        if (s(user, "otp").isEmpty()) {
            return fail("Please ask for a reset code first", "407");
        }
        if (!s(user, "otp").equals(p.get("otp"))) {
            return fail("Wrong reset code", "406");
        }
        if (p.getOrDefault("newpassword", "").isEmpty()) {
            return fail("Please enter a new password", "400");
        }
        user.addProperty("password", p.get("newpassword"));
        user.addProperty("otp", "");
        user.addProperty("verified", true);
        return ok("Your password has been changed");
    }

    private JsonObject logout(Map<String, String> p) {
        JsonObject user = users.get(email(p));
        if (user == null) {
            return fail("Not logged in", "401");
        }
        user.addProperty("auth_token", "");
        return ok("Logout successful");
    }

    /** Both profile shapes: screen_data.profile (shop) and the top-level profile (master screens). */
    private JsonObject profile(Map<String, String> p) {
        String email = email(p);
        JsonObject user = users.get(email);
        if (user == null) {
            return fail("Please log in first", "401");
        }
        JsonObject shopProfile = new JsonObject();
        shopProfile.addProperty("fullname", s(user, "name"));
        shopProfile.addProperty("email", s(user, "email"));
        shopProfile.addProperty("phone", s(user, "phone"));
        shopProfile.addProperty("gender", s(user, "gender"));
        JsonObject screenData = new JsonObject();
        screenData.add("profile", shopProfile);
        JsonObject about = new JsonObject();
        about.addProperty("gender", s(user, "gender"));
        about.addProperty("email", s(user, "email"));
        about.addProperty("phone", s(user, "phone"));
        JsonObject personal = new JsonObject();
        String name = s(user, "name");
        // The app's profile form has one name field, sent as firstname: a signed-up name stays whole there.
        personal.addProperty("first_name", user.has("first_name") ? s(user, "first_name") : name);
        personal.addProperty("last_name", user.has("last_name") ? s(user, "last_name") : "");
        personal.addProperty("address", s(user, "address"));
        personal.add("about", about);
        JsonObject profile = new JsonObject();
        profile.add("personal_details", personal);
        profile.addProperty("profile_image", s(user, "profile_image"));
        profile.addProperty("cover_image", s(user, "cover_image"));
        profile.addProperty("cartcount", cartOf(email).size());
        int orderCount = 0;
        for (JsonObject order : orders.values()) {
            if (s(order, "email").equals(email) && !s(order, "status").equals("Pending")) {
                orderCount++;
            }
        }
        profile.addProperty("ordercount", orderCount);
        JsonObject reply = ok("Profile");
        reply.getAsJsonObject("response").addProperty("auth_token", s(user, "auth_token"));
        reply.add("screen_data", screenData);
        reply.add("profile", profile);
        return reply;
    }

    private JsonObject updateProfile(Map<String, String> p) {
        String email = p.containsKey("old_email") ? p.get("old_email").trim().toLowerCase(Locale.US) : email(p);
        JsonObject user = users.get(email);
        if (user == null) {
            return fail("Please log in first", "401");
        }
        if (p.containsKey("fname")) {
            user.addProperty("name", p.get("fname"));
        }
        if (p.containsKey("firstname") || p.containsKey("lastname")) {
            user.addProperty("first_name", p.getOrDefault("firstname", ""));
            user.addProperty("last_name", p.getOrDefault("lastname", ""));
            user.addProperty("name", (p.getOrDefault("firstname", "") + " " + p.getOrDefault("lastname", "")).trim());
        }
        for (String key : new String[]{"phone", "gender", "address", "profile_image", "cover_image"}) {
            if (p.containsKey(key) && p.get(key) != null) {
                user.addProperty(key, p.get(key));
            }
        }
        JsonObject screenData = new JsonObject();
        screenData.addProperty("status", "Profile updated");
        JsonObject reply = ok("Profile updated");
        reply.getAsJsonObject("response").addProperty("auth_token", s(user, "auth_token"));
        reply.add("screen_data", screenData);
        return reply;
    }

    private JsonObject uploadImage(Map<String, String> p) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(p.getOrDefault("image", ""));
        } catch (IllegalArgumentException e) {
            return fail("The image could not be read", "400");
        }
        if (image.length == 0) {
            return fail("No image", "400");
        }
        JsonObject imageObject = new JsonObject();
        imageObject.addProperty("imageurl", saveFile(image, "image.png"));
        return ok("Image uploaded", "image", imageObject);
    }

    // ---------------------------------------------------------------- shop: messages and settings

    private JsonObject store(String kind, Map<String, String> p, String thanks) {
        String text = p.containsKey("message") ? p.get("message") : p.getOrDefault("post_text", "");
        if (text == null || text.trim().isEmpty()) {
            return fail("Please write a message", "400");
        }
        JsonObject message = new Gson().toJsonTree(p).getAsJsonObject();
        message.addProperty("kind", kind);
        message.addProperty("time", now());
        messages.add(message);
        return ok(thanks);
    }

    private JsonObject appLogo() {
        JsonObject reply = ok("App details");
        reply.addProperty("app_details", obj(obj(data, "shop"), "app_details").toString());
        return reply;
    }

    private JsonObject settings(Map<String, String> p) {
        JsonObject settings = obj(obj(data, "shop"), "settings").deepCopy();
        for (JsonElement e : arr(settings, "items")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 1) {
                e.getAsJsonObject().addProperty("status", "1".equals(s(device(p.get("device_id")), "notification")) ? "true" : "false");
            }
        }
        return ok("Settings", "Settings", settings);
    }

    private JsonObject toggleNotification(Map<String, String> p) {
        String value = p.get("notification");
        if (!"0".equals(value) && !"1".equals(value)) {
            return fail("Notification must be 0 or 1", "400");
        }
        device(p.get("device_id")).addProperty("notification", value);
        JsonObject reply = ok("1".equals(value) ? "Notifications on" : "Notifications off");
        reply.getAsJsonObject("response").addProperty("notificationvalue", value);
        return reply;
    }

    // ---------------------------------------------------------------- shop helpers

    private JsonObject loggedIn(JsonObject user, String msg) {
        user.addProperty("auth_token", newToken());
        JsonObject reply = ok(msg);
        reply.getAsJsonObject("response").addProperty("auth_token", s(user, "auth_token"));
        return userReply(reply, user);
    }

    private JsonObject userReply(JsonObject reply, JsonObject user) {
        JsonObject screenData = new JsonObject();
        screenData.addProperty("email", s(user, "email"));
        screenData.addProperty("name", s(user, "name"));
        screenData.addProperty("user_id", s(user, "user_id"));
        screenData.addProperty("profile_image", s(user, "profile_image"));
        screenData.addProperty("ref_user_id", s(user, "user_id"));
        screenData.addProperty("cartcount", String.valueOf(cartOf(s(user, "email").toLowerCase(Locale.US)).size()));
        reply.add("screen_data", screenData);
        return reply;
    }

    private JsonObject listScreen(String title, JsonObject elements, boolean more) {
        JsonObject properties = new JsonObject();
        properties.addProperty("title", title);
        JsonObject comp = new JsonObject();
        comp.add("elements", elements);
        JsonArray compArray = new JsonArray();
        compArray.add(comp);
        JsonObject screenData = new JsonObject();
        screenData.add("screen_properties", properties);
        screenData.addProperty("pagination", more ? "cof" : "eof");
        screenData.add("comp_array", compArray);
        return screenData;
    }

    /** A product as a search or catalogue component (comp_type 1001). */
    private JsonObject productElements(JsonObject product) {
        JsonObject elements = new JsonObject();
        elements.addProperty("itemid", s(product, "id"));
        elements.addProperty("itemheading", s(product, "name"));
        elements.addProperty("itemdesc", s(product, "summary"));
        elements.addProperty("actualprice", s(product, "actualprice"));
        elements.addProperty("price", s(product, "price"));
        elements.addProperty("discount", discount(product));
        elements.addProperty("is_specification", product.has("is_specification") ? s(product, "is_specification") : "0");
        JsonObject image = new JsonObject();
        image.addProperty("image_url", s(product, "image"));
        elements.add("image", image);
        return elements;
    }

    private JsonObject retailElement(JsonObject item, boolean category) {
        JsonObject element = new JsonObject();
        element.addProperty("itemheading", s(item, "name"));
        element.addProperty("itemdesc", category ? s(item, "desc") : s(item, "summary"));
        element.addProperty("imageurl", s(item, "image"));
        element.addProperty("itemid", s(item, "id"));
        element.addProperty("is_category", category ? "1" : "0");
        element.addProperty("is_child_category", category && !childCategories(s(item, "id")).isEmpty() ? "1" : "0");
        element.addProperty("parent_id", category ? s(item, "parent") : s(item, "category"));
        element.addProperty("actualprice", s(item, "actualprice"));
        element.addProperty("special_price", s(item, "price"));
        element.addProperty("is_specification", item.has("is_specification") ? s(item, "is_specification") : "0");
        element.addProperty("image_width", "1");
        element.addProperty("image_height", "1");
        return element;
    }

    private JsonObject specialProducts(String title, List<JsonObject> list) {
        JsonArray elements = new JsonArray();
        for (JsonObject product : list) {
            elements.add(retailElement(product, false));
        }
        JsonObject inner = new JsonObject();
        inner.add("element_array", elements);
        inner.addProperty("element_count", String.valueOf(elements.size()));
        JsonObject special = new JsonObject();
        special.addProperty("comp_type", s(obj(data, "shop"), "special_products_comp_type"));
        special.addProperty("title", title);
        special.addProperty("element_count", String.valueOf(elements.size()));
        special.add("elements", inner);
        return special;
    }

    private JsonObject ratingSummary(String productId) {
        int[] stars = new int[6];
        int withText = 0;
        for (JsonObject review : reviewsOf(productId)) {
            stars[Math.max(1, Math.min(5, parseInt(s(review, "rating"))))]++;
            if (!s(review, "description").isEmpty()) {
                withText++;
            }
        }
        int count = stars[1] + stars[2] + stars[3] + stars[4] + stars[5];
        double sum = stars[1] + 2 * stars[2] + 3 * stars[3] + 4 * stars[4] + 5 * stars[5];
        JsonObject summary = new JsonObject();
        summary.addProperty("average_rating", count == 0 ? "0" : String.format(Locale.US, "%.1f", sum / count));
        summary.addProperty("rating_count", String.valueOf(count));
        summary.addProperty("review_count", String.valueOf(withText));
        String[] names = {"", "onestar", "twostar", "threestar", "fourstar", "fivestar"};
        for (int i = 1; i <= 5; i++) {
            summary.addProperty(names[i], String.valueOf(stars[i]));
        }
        return summary;
    }

    private void addProperty(JsonArray properties, String type, String title, String values) {
        if (!values.isEmpty()) {
            JsonObject property = new JsonObject();
            property.addProperty("property_type", type);
            property.addProperty("property_title", title);
            property.addProperty("values", values);
            properties.add(property);
        }
    }

    /** filterquery as Screen_17/FilterScreen write it: "brand=A,B AND size=M"; "" or "null" = none. */
    private Map<String, Set<String>> parseFilter(String query) {
        Map<String, Set<String>> filter = new HashMap<>();
        if (query == null || query.equals("null")) {
            return filter;
        }
        for (String clause : query.split(" AND ")) {
            int eq = clause.indexOf('=');
            if (eq > 0) {
                Set<String> values = new LinkedHashSet<>();
                for (String v : clause.substring(eq + 1).split(",")) {
                    if (!v.trim().isEmpty()) {
                        values.add(v.trim().toLowerCase(Locale.US));
                    }
                }
                filter.put(clause.substring(0, eq).trim().toLowerCase(Locale.US), values);
            }
        }
        return filter;
    }

    private List<JsonObject> filter(List<JsonObject> list, String query) {
        Map<String, Set<String>> filter = parseFilter(query);
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject product : list) {
            Set<String> brands = filter.get("brand");
            Set<String> sizes = filter.get("size");
            boolean brandOk = brands == null || brands.contains(s(product, "brand").toLowerCase(Locale.US));
            boolean sizeOk = sizes == null;
            for (String size : strings(arr(product, "sizes"))) {
                sizeOk = sizeOk || sizes.contains(size.toLowerCase(Locale.US));
            }
            if (brandOk && sizeOk) {
                kept.add(product);
            }
        }
        return kept;
    }

    /** sortorder 1 popular, 2 newest, 3 discount, 4 price high to low, 5 price low to high. */
    private List<JsonObject> sort(List<JsonObject> list, String order) {
        List<JsonObject> sorted = new ArrayList<>(list);
        Comparator<JsonObject> comparator = null;
        switch (order == null ? "" : order) {
            case "1":
                comparator = Comparator.comparingInt((JsonObject o) -> parseInt(s(o, "sold")) + reviewsOf(s(o, "id")).size()).reversed();
                break;
            case "2":
                comparator = Comparator.comparing((JsonObject o) -> s(o, "added")).reversed();
                break;
            case "3":
                comparator = Comparator.comparingDouble((JsonObject o) -> discountPercent(o)).reversed();
                break;
            case "4":
                comparator = Comparator.comparingDouble((JsonObject o) -> unitPrice(o)).reversed();
                break;
            case "5":
                comparator = Comparator.comparingDouble(this::unitPrice);
                break;
        }
        if (comparator != null) {
            sorted.sort(comparator);
        }
        return sorted;
    }

    /** Brand and size (1004), colour (1005) and price (1006) filters over the given products. */
    private JsonArray filterItems(List<JsonObject> list, String query) {
        Map<String, Set<String>> filter = parseFilter(query);
        Map<String, Integer> brands = new LinkedHashMap<>();
        Map<String, Integer> sizes = new LinkedHashMap<>();
        Map<String, Integer> colours = new LinkedHashMap<>();
        Map<String, String> colourCodes = new HashMap<>();
        int[] prices = new int[4];
        int[][] ranges = {{0, 500}, {500, 1000}, {1000, 2000}, {2000, 100000}};
        for (JsonObject product : list) {
            brands.merge(s(product, "brand"), 1, Integer::sum);
            for (String size : strings(arr(product, "sizes"))) {
                sizes.merge(size, 1, Integer::sum);
            }
            for (JsonElement c : arr(product, "colors")) {
                colours.merge(s(c.getAsJsonObject(), "name"), 1, Integer::sum);
                colourCodes.put(s(c.getAsJsonObject(), "name"), s(c.getAsJsonObject(), "code"));
            }
            for (int i = 0; i < ranges.length; i++) {
                if (unitPrice(product) >= ranges[i][0] && unitPrice(product) < ranges[i][1]) {
                    prices[i]++;
                }
            }
        }
        JsonArray items = new JsonArray();
        items.add(filterItem("1004", "Brand", brands, null, filter.get("brand")));
        items.add(filterItem("1004", "Size", sizes, null, filter.get("size")));
        items.add(filterItem("1005", "Colour", colours, colourCodes, filter.get("color")));
        JsonArray priceElements = new JsonArray();
        for (int i = 0; i < ranges.length; i++) {
            JsonObject element = new JsonObject();
            element.addProperty("from", String.valueOf(ranges[i][0]));
            element.addProperty("till", String.valueOf(ranges[i][1]));
            element.addProperty("count", String.valueOf(prices[i]));
            element.addProperty("is_selected", "0");
            priceElements.add(element);
        }
        JsonObject price = new JsonObject();
        price.addProperty("component_type", "1006");
        price.addProperty("filter_name", "Price");
        price.add("elements_data", priceElements);
        items.add(price);
        return items;
    }

    private JsonObject filterItem(String type, String name, Map<String, Integer> counts, Map<String, String> codes,
            Set<String> selected) {
        JsonArray elements = new JsonArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getKey().isEmpty()) {
                continue;
            }
            JsonObject element = new JsonObject();
            element.addProperty("name", entry.getKey());
            if (codes != null) {
                element.addProperty("color_code", codes.get(entry.getKey()));
            }
            element.addProperty("count", String.valueOf(entry.getValue()));
            element.addProperty("is_selected", selected != null && selected.contains(entry.getKey().toLowerCase(Locale.US)) ? "1" : "0");
            elements.add(element);
        }
        JsonObject item = new JsonObject();
        item.addProperty("component_type", type);
        item.addProperty("filter_name", name);
        item.add("elements_data", elements);
        return item;
    }

    private List<JsonObject> childCategories(String parentId) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject category : categories.values()) {
            if (s(category, "parent").equals(parentId)) {
                children.add(category);
            }
        }
        return children;
    }

    private boolean inCategory(String categoryId, String ancestorId) {
        for (int depth = 0; depth < 20 && !categoryId.isEmpty(); depth++) {
            if (categoryId.equals(ancestorId)) {
                return true;
            }
            JsonObject category = categories.get(categoryId);
            categoryId = category == null ? "" : s(category, "parent");
        }
        return false;
    }

    private String productText(JsonObject product) {
        return (s(product, "name") + " " + s(product, "summary") + " " + s(product, "brand") + " "
                + s(product, "description")).toLowerCase(Locale.US);
    }

    private double unitPrice(JsonObject product) {
        double price = parseDouble(s(product, "price"));
        return price > 0 ? price : parseDouble(s(product, "actualprice"));
    }

    private double discountPercent(JsonObject product) {
        double actual = parseDouble(s(product, "actualprice"));
        return actual <= 0 ? 0 : Math.max(0, (actual - unitPrice(product)) * 100 / actual);
    }

    private String discount(JsonObject product) {
        return Math.round(discountPercent(product)) + "%";
    }

    private int stock(JsonObject product) {
        return parseInt(s(product, "stock"));
    }

    private JsonObject cartLine(Map<String, String> p) {
        for (JsonObject line : cartOf(email(p))) {
            if (s(line, "cart_sequence_id").equals(p.get("cart_sequence_id"))) {
                return line;
            }
        }
        return null;
    }

    private List<JsonObject> cartOf(String email) {
        return carts.computeIfAbsent(email, k -> new ArrayList<>());
    }

    private List<JsonObject> reviewsOf(String productId) {
        return reviews.computeIfAbsent(productId, k -> new ArrayList<>());
    }

    /** The signed-in user's e-mail: "email", or "email_id" in the calls that rebuild their params. */
    private String email(Map<String, String> p) {
        String email = p.containsKey("email") ? p.get("email") : p.get("email_id");
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    private JsonObject device(String deviceId) {
        String id = deviceId == null ? "" : deviceId;
        JsonObject device = devices.get(id);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("device_id", id);
            device.addProperty("auth_token", newToken());
            device.addProperty("notification", "1");
            device.addProperty("last_login", "");
            devices.put(id, device);
        }
        return device;
    }

    private String saveFile(byte[] content, String name) {
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String fileName = (nextId++) + extension.replaceAll("[^A-Za-z0-9.]", "");
        files.put(fileName, content);
        return getBaseUrl() + "files/" + fileName;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    private String newCode() {
        String code = String.valueOf(1000 + random.nextInt(9000));
        System.out.println("[mail] " + TAG + ": your code is " + code);
        return code;
    }

    // ---------------------------------------------------------------- envelope and parsing

    private static JsonObject ok(String msg) {
        return envelope("success", msg, "200");
    }

    private static JsonObject ok(String msg, String key, JsonElement value) {
        JsonObject reply = ok(msg);
        reply.add(key, value);
        return reply;
    }

    private static JsonObject fail(String msg, String code) {
        return envelope("failure", msg, code);
    }

    private static JsonObject envelope(String result, String msg, String code) {
        JsonObject response = new JsonObject();
        response.addProperty("result", result);
        response.addProperty("msg", msg);
        response.addProperty("errorMsg", msg);
        response.addProperty("errorCode", code);
        response.addProperty("app_valid", "true");
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        return reply;
    }

    private void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange, byte[] content) throws IOException {
        if (content == null) {
            send(exchange, 404, fail("No such file", "404"));
            return;
        }
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!key.isEmpty()) {
                params.put(key, value);
            }
        }
    }

    /** Text fields go to params; a file part goes to parts under its field name, its file name under name + ".name". */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
            Map<String, byte[]> parts) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0 || headerStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int contentEnd = Math.max(headerEnd + 4, next - 2);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, contentEnd);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    parts.put(name, content);
                    parts.put(name + ".name", fileName.getBytes(StandardCharsets.UTF_8));
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + marker.length());
        return end < 0 ? null : headers.substring(i + marker.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String s(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    /** The string values inside a JSON tree, for text search. */
    private static String texts(JsonElement element) {
        StringBuilder text = new StringBuilder();
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                text.append(texts(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                text.append(texts(e));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            text.append(element.getAsString()).append(' ');
        }
        return text.toString();
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static boolean contains(JsonArray array, String value) {
        return strings(array).contains(value);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int pageSize(JsonObject o) {
        int size = parseInt(s(o, "page_size"));
        return size > 0 ? size : 10;
    }

    private static boolean isNumber(String text) {
        return text != null && text.matches("-?\\d+");
    }

    private static int parseInt(String text) {
        return isNumber(text) ? Integer.parseInt(text) : 0;
    }

    private static long parseLong(String text) {
        return isNumber(text) ? Long.parseLong(text) : 0;
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.replace(",", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
