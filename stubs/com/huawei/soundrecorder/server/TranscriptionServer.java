/*
 * Stand-in for the cloud transcription servers: the batch speech recognition service (REST API under
 * /asr/api/offline/v1/, found through the GRS service com.huawei.hiai.asr.batchrecognize, key asr) with the upload
 * URLs it hands out, and the long audio file transcription service (/v1/asr/long/..., hosts from the setting
 * mlsdk.aft.hosts). One HTTP server on the loopback address with a free port, run inside the process; tests and
 * AppLauncher start it and point those settings at it (no fixed address is built in).
 * No speech is recognized. It keeps tasks in memory, checks each uploaded chunk or block against the announced length
 * and SHA-256 and opens it with its key (the batch chunk's decryptCode, the AFT task's secretKey), checks the whole
 * (batch: chunk count and length; AFT: length and contentHash), and answers one sentence per uploaded piece: its
 * place in the audio (time span in ms, from its byte share of the duration: the AFT start request's audioLength, or
 * for batch tasks the seconds the order on the order server consumed) and its size.
 * - batch calls need the access token of the account signed in at the sign-in stand-in and a running order;
 * - AFT calls need an app id and the api key that apiKey() gives for this process;
 * - setOutage(true) (tests) makes every call answer its service's error until set back.
 */
package com.huawei.soundrecorder.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TranscriptionServer {
    /** Batch error codes (the app's ErrorCode): unknown, invalid token, invalid task, not finished, invalid order. */
    private static final int UNKNOWN = 20000;
    private static final int INVALID_AT = 20001;
    private static final int INVALID_TASK_ID = 20004;
    private static final int UNFINISHED_TASK = 20005;
    private static final int INVALID_ORDER_ID = 20006;
    private static final int DIFFERENT_UPLOAD_COUNT = 20010;
    /** AFT service error (4 characters: the SDK reads 3 as HTTP-like, 4 as a service error). */
    private static final String AFT_ERROR = "5001";
    /** Size of the AFT blocks the client splits the audio into. */
    private static final int BLOCK_SIZE = 64 * 1024;
    /** AFT task lifetime, seconds. */
    private static final int EXPIRE_SECONDS = 48 * 3600;

    private static HttpServer sServer;
    private static String sAddress;
    private static final String API_KEY = UUID.randomUUID().toString();
    private static boolean sOutage;

    /** Tasks by task id; uploads handed out (upload id to task id and piece number). */
    private static final Map<String, Task> TASKS = new HashMap<>();
    private static final Map<String, Upload> UPLOADS = new HashMap<>();

    private TranscriptionServer() {
    }

    /** Starts the server once per process and returns its address, e.g. http://127.0.0.1:40123. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", TranscriptionServer::handle);
            sServer.start();
            sAddress = "http://127.0.0.1:" + sServer.getAddress().getPort();
        }
        return sAddress;
    }

    /** The AFT api key accepted in this process (with any non-empty app id). */
    public static String apiKey() {
        return API_KEY;
    }

    /** Forgets every task and ends an outage. */
    public static synchronized void reset() {
        TASKS.clear();
        UPLOADS.clear();
        sOutage = false;
    }

    /** While on, every call answers its service's error. */
    public static synchronized void setOutage(boolean outage) {
        sOutage = outage;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        synchronized (TranscriptionServer.class) {
            try {
                if (path.startsWith("/asr/api/offline/v1/")) {
                    reply = batch(path, exchange.getRequestHeaders().getFirst("Authorization"), json(body)).toString();
                } else if (path.startsWith("/v1/asr/long/")) {
                    reply = aft(path, exchange.getRequestHeaders().getFirst("appId"),
                            exchange.getRequestHeaders().getFirst("Authorization"), json(body));
                } else if (path.startsWith("/upload/") && "PUT".equals(exchange.getRequestMethod())) {
                    Upload upload = UPLOADS.get(path.substring("/upload/".length()));
                    status = upload != null && !sOutage
                            && upload.accept(exchange.getRequestHeaders().getFirst("Authorization"), body) ? 200 : 400;
                    reply = "";
                } else {
                    status = 404;
                    reply = "";
                }
            } catch (RuntimeException e) {
                status = 400;
                reply = "bad request: " + e;
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Batch API: envelope {code, message, context}. */
    private static JsonObject batch(String path, String authorization, JsonObject request) {
        if (sOutage) {
            return envelope(UNKNOWN, "service unavailable", null);
        }
        String uid = OrderServer.uidOf(authorization);
        if (uid == null) {
            return envelope(INVALID_AT, "access token not valid", null);
        }
        if (path.endsWith("/task/start")) {
            JsonObject order = OrderServer.order(uid, string(request, "orderId"));
            if (order == null || order.get("orderStatus").getAsInt() != 1) {
                return envelope(INVALID_ORDER_ID, "no running order with this id", null);
            }
            // the order consumes the whole seconds of the audio plus one
            Task task = new Task(request.get("fileLength").getAsLong(), (order.get("consumed").getAsLong() - 1) * 1000);
            TASKS.put(task.mId, task);
            JsonObject context = new JsonObject();
            context.addProperty("taskId", task.mId);
            return envelope(0, "success", context);
        }
        Task task = TASKS.get(string(request, "taskId"));
        if (task == null) {
            return envelope(INVALID_TASK_ID, "no such task", null);
        }
        if (path.endsWith("/content/upload")) {
            int order = request.get("order").getAsInt();
            Upload upload = new Upload(task, order, request.get("contentLength").getAsLong(),
                    string(request, "contentSha256"), hexKey(string(request, "decryptCode")));
            JsonObject headers = new JsonObject();
            headers.addProperty("Authorization", upload.mToken);
            headers.addProperty("Content-MD5", string(request, "contentMd5"));
            headers.addProperty("x-amz-content-sha256", upload.mSha256);
            headers.addProperty("Content-Type", "application/octet-stream");
            JsonObject context = new JsonObject();
            context.addProperty("url", sAddress + "/upload/" + upload.mId);
            context.addProperty("method", "PUT");
            context.add("headers", headers);
            return envelope(0, "success", context);
        }
        if (path.endsWith("/task/end")) {
            if (task.mPieces.size() != request.get("splitCount").getAsInt() || task.size() != task.mLength) {
                return envelope(DIFFERENT_UPLOAD_COUNT, "uploaded chunks differ from the count", null);
            }
            task.mEnded = true;
            return envelope(0, "success", new JsonObject());
        }
        if (path.endsWith("/result/get")) {
            if (!task.mEnded) {
                return envelope(UNFINISHED_TASK, "task not finished", null);
            }
            JsonArray result = new JsonArray();
            task.sentences((start, end, text) -> {
                JsonObject sentence = new JsonObject();
                sentence.addProperty("bg", (float) start);
                sentence.addProperty("ed", (float) end);
                sentence.addProperty("txt", text);
                result.add(sentence);
            });
            JsonObject context = new JsonObject();
            context.add("result", result);
            return envelope(0, "success", context);
        }
        return envelope(UNKNOWN, "no such call", null);
    }

    /** AFT API: {retCode, retMsg, result}, sent with HTTP 200; 401 for bad credentials. */
    private static String aft(String path, String appId, String authorization, JsonObject request) {
        if (appId == null || appId.isEmpty() || !("Bearer " + API_KEY).equals(authorization)) {
            return aftReply("401", "app id or api key not valid", null);
        }
        if (sOutage) {
            return aftReply(AFT_ERROR, "service unavailable", null);
        }
        JsonObject result = new JsonObject();
        if (path.equals("/v1/asr/long/start")) {
            long length = request.get("contentLength").getAsLong();
            long seconds = request.get("audioLength").getAsLong();
            String language = string(request.getAsJsonObject("config"), "languageCode");
            if (length <= 0 || seconds <= 0 || !"zh".equals(language)) {
                return aftReply(AFT_ERROR, "audio not accepted", null);
            }
            Task task = new Task(length, seconds * 1000);
            task.mHash = string(request, "contentHash");
            task.mKey = UUID.randomUUID().toString().replace("-", "");
            TASKS.put(task.mId, task);
            result.addProperty("taskId", task.mId);
            result.addProperty("secretKey", task.mKey);
            result.addProperty("blockSize", BLOCK_SIZE);
            result.addProperty("expireTime", EXPIRE_SECONDS);
            return aftReply("0", "success", result);
        }
        Task task = TASKS.get(string(request, "taskId"));
        if (task == null) {
            return aftReply(AFT_ERROR, "no such task", null);
        }
        switch (path) {
            case "/v1/asr/long/meta/block":
                int blockNo = request.get("blockNo").getAsInt();
                Upload upload = new Upload(task, blockNo, request.get("blockLength").getAsLong(),
                        string(request, "blockHash"), sha256(task.mKey.getBytes(StandardCharsets.UTF_8)));
                JsonObject headers = new JsonObject();
                headers.addProperty("Authorization", upload.mToken);
                headers.addProperty("Content-MD5", string(request, "blockMD5"));
                JsonObject meta = new JsonObject();
                meta.addProperty("method", "PUT");
                meta.addProperty("url", sAddress + "/upload/" + upload.mId);
                meta.add("headers", headers);
                result.addProperty("status", "0");
                result.addProperty("blockId", upload.mId);
                result.addProperty("meta", meta.toString());
                return aftReply("0", "success", result);
            case "/v1/asr/long/complete/block":
                Upload block = UPLOADS.get(string(request, "blockId"));
                if (block == null || block.mTask != task || !task.mPieces.containsKey(block.mPiece)) {
                    return aftReply(AFT_ERROR, "block not uploaded", null);
                }
                task.mCommitted.put(block.mPiece, block.mId);
                return aftReply("0", "success", result);
            case "/v1/asr/long/complete/file":
                // the committed blocks must give back the announced file
                task.mEnded = task.mCommitted.size() == task.mPieces.size() && task.size() == task.mLength
                        && task.mHash.equals(hex(sha256(task.content())));
                result.addProperty("taskId", task.mId);
                result.addProperty("verifyResult", task.mEnded);
                JsonArray blocks = new JsonArray();
                if (!task.mEnded) {
                    for (String blockId : task.mCommitted.values()) {
                        JsonObject failed = new JsonObject();
                        failed.addProperty("blockId", blockId);
                        blocks.add(failed);
                    }
                    task.mCommitted.clear();
                    task.mPieces.clear();
                }
                result.add("blockResults", blocks);
                return aftReply("0", "success", result);
            case "/v1/asr/long/result":
                if (!task.mEnded) {
                    return aftReply(AFT_ERROR, "file not complete", null);
                }
                JsonArray sentences = new JsonArray();
                StringBuilder text = new StringBuilder();
                task.sentences((start, end, sentence) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("startTime", start);
                    item.addProperty("endTime", end);
                    item.addProperty("text", sentence);
                    sentences.add(item);
                    text.append(sentence).append('\n');
                });
                result.addProperty("taskId", task.mId);
                result.addProperty("text", text.toString());
                result.addProperty("process", 100.0);
                result.add("sentences", sentences);
                result.addProperty("retryFlag", false);
                return aftReply("0", "success", result);
            default:
                return aftReply(AFT_ERROR, "no such call", null);
        }
    }

    private static JsonObject envelope(int code, String message, JsonObject context) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (context != null) {
            reply.add("context", context);
        }
        return reply;
    }

    private static String aftReply(String retCode, String retMsg, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", retCode);
        reply.addProperty("retMsg", retMsg);
        if (result != null) {
            reply.add("result", result);
        }
        return reply.toString();
    }

    private static JsonObject json(byte[] body) {
        return body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    private static byte[] hexKey(String hex) {
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return key;
    }

    /** Receives one sentence of a result. */
    private interface SentenceSink {
        void add(long startMs, long endMs, String text);
    }

    /** A transcription task: the audio announced and the pieces (chunks or blocks) received, by number. */
    private static final class Task {
        private final String mId = UUID.randomUUID().toString();
        private final long mLength;
        private final long mDurationMs;
        private final Map<Integer, byte[]> mPieces = new TreeMap<>();
        private final Map<Integer, String> mCommitted = new TreeMap<>();
        private String mHash = "";
        private String mKey = "";
        private boolean mEnded;

        Task(long length, long durationMs) {
            mLength = length;
            mDurationMs = durationMs;
        }

        long size() {
            return mPieces.values().stream().mapToLong(piece -> piece.length).sum();
        }

        byte[] content() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mPieces.values().forEach(out::writeBytes);
            return out.toByteArray();
        }

        /** One sentence per piece, in order: its time span by byte share of the duration, and its size. */
        void sentences(SentenceSink sink) {
            long offset = 0;
            for (Map.Entry<Integer, byte[]> piece : mPieces.entrySet()) {
                long end = offset + piece.getValue().length;
                sink.add(offset * mDurationMs / mLength, end * mDurationMs / mLength, String.format(Locale.ROOT,
                        "Segment %d: %d bytes of audio.", piece.getKey(), piece.getValue().length));
                offset = end;
            }
        }
    }

    /** An upload handed out for one piece: what it must carry (length, SHA-256 hex) and the key it is sealed with. */
    private static final class Upload {
        private final String mId = UUID.randomUUID().toString().replace("-", "");
        private final String mToken = "UPLOAD " + UUID.randomUUID();
        private final Task mTask;
        private final int mPiece;
        private final long mLength;
        private final String mSha256;
        private final byte[] mKey;

        Upload(Task task, int piece, long length, String sha256, byte[] key) {
            mTask = task;
            mPiece = piece;
            mLength = length;
            mSha256 = sha256;
            mKey = key;
            UPLOADS.put(mId, this);
        }

        /** Keeps the piece if it is the announced data and opens with the key (AES-GCM, 12-byte IV first). */
        boolean accept(String token, byte[] sealed) {
            if (!mToken.equals(token) || sealed.length != mLength || sealed.length < 12
                    || !mSha256.equals(hex(sha256(sealed)))) {
                return false;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mKey, "AES"),
                        new GCMParameterSpec(128, sealed, 0, 12));
                mTask.mPieces.put(mPiece, cipher.doFinal(sealed, 12, sealed.length - 12));
                return true;
            } catch (GeneralSecurityException e) {
                return false;
            }
        }
    }
}
