package lorrelin.proto.com.utils;

import lorrelin.proto.com.connection.LorrelinHttpClient;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image downloader for ImageLoader that sends the same Authorization token as the API client,
 * so images served behind the API's token check load too. Every connection, including each
 * redirect the base class follows, carries the header.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        connection.setRequestProperty("Authorization", LorrelinHttpClient.TOKEN);
        return connection;
    }
}
