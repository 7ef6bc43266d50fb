/*
 * Sends one fire-and-forget HTTP GET on a new background thread to record an ad show, click or
 * install count on a report server, then logs the response body when the server answers 200.
 * Callers get no result back, and network failures are printed and handled inside the thread.
 */
package com.landeza.adexample.zhangyu;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportUtils {

    public static void reportData(String appid,  int index,String adId) throws Exception {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 上报服务器，-Dad.server=http://127.0.0.1:8081 指向别的服务器
                String server = System.getProperty("ad.server", "http://203.0.113.10:8081");
                String path = "";
                // index picks the counter: 0 show, 1 click, 2 install. Any other value leaves path
                // empty, so new URL("") throws MalformedURLException, which the IOException catch
                // below handles. Example: appid "A", index 1, adId "7" gives server +
                // "/adv/record/click/add/A?advId=7", with appid and adId concatenated as given,
                // unencoded.
                switch (index) {
                    case 0:
                        //曝光计数上报
                        path = server + "/adv/record/show/add/" + appid + "?advId=" + adId;

                        break;
                    case 1:
                        //点击计数上报
                        path = server + "/adv/record/click/add/" + appid + "?advId=" + adId;
                        break;
                    case 2:
                        //安装计数上报
                        path = server + "/adv/record/install/add/" + appid + "?advId=" + adId;
                        break;
                }
                Log.d("MESSAGE BODY", "开始访问" + path);
                try {
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    // Any response other than 200 is not read; the connection is only
                    // disconnected.
                    if (200 == conn.getResponseCode()) {
                        InputStream is = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        Log.d("上报的结果", "上报的  " + index + "结果" + response);
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }





}
