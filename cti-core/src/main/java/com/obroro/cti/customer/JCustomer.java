package com.obroro.cti.customer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A connected client. Its time-out counts down once a second from TIMEOUT and is set back by each
 * licensed ping; at 0 the customer stopped pinging and the next refresh drops it. The timer is
 * transient and has no getter, so neither Gson nor Jackson reads it.
 */
public class JCustomer {

    private final static int TIMEOUT = 180;
    private final static int RATE = 1000;

    private String handler;
    private String code;
    private String user;
    private String extension;
    private String status;
    private String content;
    private int timeOut = TIMEOUT;

    private transient Timer timer;

    public synchronized void startTimeOut() {
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                countDown();
            }
        }, RATE, RATE);
    }

    private synchronized void countDown() {
        if (timeOut > 0) {
            timeOut = timeOut - 1;
        }
    }

    public synchronized void stopTimeOut() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public synchronized void recycleTimeOut() {
        timeOut = TIMEOUT;
    }

    public synchronized int getTimeOut() {
        return timeOut;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
