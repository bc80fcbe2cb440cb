package com.obroro.cti.commons.pojo;

public class JBlackNumber {

    private String number;  //numero ou palavra
    private String descr;  //descricao ou motivo do bloqueio
    private Long timeCreate; //timestamp da criacao
    private Long timeExpiration; //validade do bloqueio em milissegundos (padrao 30 minutos)

    public JBlackNumber() {
        timeCreate = System.currentTimeMillis();
        // A duration, not a point in time: 30 × 60,000 = 1,800,000 ms.
        timeExpiration = 30 * (60 * 1000L); //30 min
    }

    /**
     * A null descr throws NullPointerException at the contains check.
     */
    public JBlackNumber(String number, String descr) {
        this.number = number;
        this.timeCreate = System.currentTimeMillis();
        this.descr = descr;
        timeExpiration = 30 * (60 * 1000L); //30 min

        // descr carrying a serialized entry: take its creation time and expiration
        if (descr.contains("{\"number\":")) {
            // This overrides the defaults set above. Digits are read after "timeCreated": up to
            // ,"timeExpiration":, and the expiration runs up to the first "}". For example,
            // {"number":"5","timeCreated":1000,"timeExpiration":60000} gives 1000 and 60000.
            // Anything but a plain number there throws NumberFormatException.
            timeCreate = Long.valueOf(descr.substring(descr.indexOf("timeCreated\":") + 13, descr.indexOf(",\"timeExpiration\":")));
            timeExpiration = Long.valueOf(descr.substring(descr.indexOf("timeExpiration\":") + 16, descr.indexOf("}")));
        }
    }

    /**
     * @return the number
     */
    public String getNumber() {
        return number;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * @return the descr
     */
    public String getDescr() {
        return descr;
    }

    /**
     * @param descr the descr to set
     */
    public void setDescr(String descr) {
        this.descr = descr;
    }

    public Long getTimeCreate() {
        return timeCreate;
    }

    public void setTimeCreate(Long timeCreate) {
        this.timeCreate = timeCreate;
    }

    public Long getTimeExpiration() {
        return timeExpiration;
    }

    public void setTimeExpiration(Long timeExpiration) {
        this.timeExpiration = timeExpiration;
    }

    @Override
    public String toString() {
        return "JBlackNumber {number=" + number + ", descr=" + descr + ", timeCreate=" + timeCreate + ", timeExpiration=" + timeExpiration + '}';
    }
}
