/*
 * Resolves a video id into a direct stream URL by posting to YouTube's get_video_info endpoint and
 * searching the response text. parse stores the id and starts the request. The HTTP callback
 * either hands the extracted URL to onResolved or reports an error code through onError, both
 * supplied by a subclass. The stored id is read again when the response arrives, so calling parse
 * again before then changes the id reported.
 */
package com.uc.tudoo.mediaplayer.preload;

import android.text.TextUtils;

import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.mediaplayer.core.SourceParser;
import com.uc.tudoo.mediaplayer.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UrlParser implements SourceResolver {

    private static final String TAG = UrlParser.class.getSimpleName();

    /**
     * Matches a percent-encoded url= value that starts with https, contains googlevideo and
     * itag%253D18, and never crosses another https. The match ends lazily at the first %26, %2C or
     * %252C, and group 1 is the URL.
     */
    private static final Pattern GOOGLE_VIDEO_URL_PATTERN = Pattern
            .compile("url%3D(https(?:(?!https).)*?googlevideo(?:(?!https).)*?itag%253D18(?:(?!https).)*?)(%26|%(25)?2C)");

    private String videoId;

    /**
     * Empty or null ids, and exceptions thrown while issuing the request, are reported through
     * onError as RESULT_EXCEPTION instead of being thrown.
     */
    public void parse(String videoId) {
        LogUtil.logInfo(TAG,"parse url = "+videoId);
        this.videoId = videoId;

        if (!TextUtils.isEmpty(this.videoId)) {
            try {
                requestVideoInfo();
            } catch (Exception e) {
                this.onError(this.videoId, SourceParser.ParseResult.RESULT_EXCEPTION);
            }
        } else {
            this.onError(this.videoId, SourceParser.ParseResult.RESULT_EXCEPTION);
        }
    }

    private void requestVideoInfo() {
        final String ytInfoUrl = "https://www.youtube.com/get_video_info?"
                + "video_id=" + videoId
                + "&el=info"
                + "&ps=default"
                + "&eurl="
                + "&gl=US"
                + "&hl=en";

        LogUtil.logInfo(TAG,"parseStreamUrls ytInfoUrl = "+ytInfoUrl);

        // The response is handled in the HttpClient callback; request failures map to
        // RESULT_REQUEST_FAILED.
        HttpClient.getInstance().postRequest(ytInfoUrl, RequestParams.createRaw(), new HttpClient.ResponseCallback() {

            @Override
            public void onError(HttpException e) {
                LogUtil.logWarning(TAG,"onFailure");
                UrlParser.this.onError(videoId, SourceParser.ParseResult.RESULT_REQUEST_FAILED);
            }

            @Override
            public boolean onSuccess(String response) {
                LogUtil.logInfo(TAG,"onResponse response = "+response);
                String streamMap = null;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        streamMap = response;
                        // A response with no match yields null, which is still passed to
                        // onResolved. Because onResolved runs inside the try, an exception from
                        // the subclass's handler is also reported as RESULT_PARSE_EXCEPTION.
                        String videoUri = extractStreamUrl(streamMap);
                        onResolved(videoId, videoUri);
                    } catch (Exception e) {
                        UrlParser.this.onError(videoId, SourceParser.ParseResult.RESULT_PARSE_EXCEPTION);
                    }
                } else {
                    UrlParser.this.onError(videoId, SourceParser.ParseResult.RESULT_EXCEPTION);
                }

                return false;
            }
        });
    }

    /**
     * Returns null unless the response contains use_cipher_signature=False. The text is split on
     * the stream-map key, and the first piece that yields a match wins.
     */
    private String extractStreamUrl(String streamMap) throws UnsupportedEncodingException {
        LogUtil.logInfo(TAG,"parseFromStreamMap streamMap = "+streamMap);
        String finalUrl = null;
        if (!TextUtils.isEmpty(streamMap)) {
            if (streamMap.contains("use_cipher_signature=False")) {

                final String[] urlEncodedFmtStreamMap = streamMap.split("url_encoded_fmt_stream_map");
                for (String encodedFmtStream : urlEncodedFmtStreamMap) {
                    if (encodedFmtStream.contains("itag%253D18")) {
                        // Append %2C so the pattern's terminating group can match at the end
                        String encoded = encodedFmtStream + "%2C";

                        String url = null;
                        Matcher matcher = GOOGLE_VIDEO_URL_PATTERN.matcher(encoded);
                        if (matcher.find()) {
                            url = matcher.group(1);
                        }
                        if (url != null) {
                            url = URLDecoder.decode(url, "UTF-8");
                            finalUrl = URLDecoder.decode(url, "UTF-8");

                            LogUtil.logInfo(TAG,"parseFromStreamMap finalUrl = "+finalUrl);
                            break;
                        }
                    }
                }
            }
        }
        return finalUrl;
    }
}
