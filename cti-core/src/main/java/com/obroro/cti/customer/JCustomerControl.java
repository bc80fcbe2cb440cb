/*
 * Tracks connected CTI customers and enforces product licences on them. Other components post
 * requests through postCtiMsg, which drops them into a queue or reports them to the analyzer as
 * unknown. The scheduled process method then takes one queued request per run and adds, deletes,
 * updates, pings or refreshes customers. A licence service started in the constructor periodically
 * refills a map from product code to licensed quantity. The refresh step uses that map to drop
 * customers beyond their code's quota or whose time-out reached zero. Every outcome is reported to
 * optional listeners or to the analyzer.
 */
package com.obroro.cti.customer;

import com.google.gson.Gson;
import com.obroro.cti.analyzer.JAnalyzerControl;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.customer.listener.ICustomerAddListener;
import com.obroro.cti.customer.listener.ICustomerDeleteListener;
import com.obroro.cti.customer.listener.ICustomerDisconnectionListener;
import com.obroro.cti.customer.listener.ICustomerLicenseListener;
import com.obroro.cti.customer.listener.ICustomerListener;
import com.obroro.cti.customer.listener.ICustomerStatusListListener;
import com.obroro.cti.customer.listener.ICustomerUpdateListener;
import com.obroro.licensesclient.ILicenseFailureListener;
import com.obroro.licensesclient.ILicenseListSuccessListener;
import com.obroro.licensesclient.JLicenseAPI;
import com.obroro.licensesclient.JLicenseService;
import com.obroro.licensesclient.entity.JLicense;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Customer Management Class
 */
@Service
@EnableScheduling
public class JCustomerControl {

	/**
	 * Field injection happens after the constructor has run, so this reference is still null
	 * inside the constructor body.
	 */
	@Autowired
    private JAnalyzerControl analyzerControl;

    /**********************************************************************************************************************************/
    private ICustomerDisconnectionListener customerDisconnectionListener;
    /**
     * Each listener is optional: when it is null, the matching notify method drops the event.
     */
    private ICustomerListener customerListener;
    private ICustomerLicenseListener customerLicenseListener;
    private ICustomerStatusListListener customerStatusListListener;
    private ICustomerAddListener customerAddListener;
    private ICustomerDeleteListener customerDeleteListener;
    private ICustomerUpdateListener customerUpdateListener;

    /**********************************************************************************************************************************/
    private final LinkedList<JCtiMsg> queueList = new LinkedList<>();
    /**
     * Live customer registry. It is mutated only inside the synchronized process method, and
     * getCustomerList hands out this same instance.
     */
    private final LinkedList<JCustomer> customerList = new LinkedList<JCustomer>();
    /**
     * Product code to licensed quantity. The licence callbacks replace it wholesale, and readers
     * lock on the map itself rather than on this object.
     */
    private final Map<String, Integer> licenseMap = new HashMap<>();


    /**********************************************************************************************************************************/
    private static final String NEW_CUSTOMER_CODE = "newCustomer";
    /**
     * Quota used by the refresh step for customers whose code is still the placeholder given to
     * customers added without a code.
     */
    private static final int MAX_SIMULTANEOUS_CUSTOMERS_WITHOUT_CODE = 500;

    /**********************************************************************************************************************************/
    private static final String INFO_MSG_CONTENT_PONG_SUCCESSFUL = "Successful";
    /**
     * This text goes out in a pong when the pinged code has no licence entry, together with a
     * payment-required event.
     */
    private static final String INFO_MSG_CONTENT_PONG_WITHOUT_LICENSE = "There is no license for this customer";
    /**
     * This text goes out in a pong when no customers are registered at all, before any licence
     * check is made.
     */
    private static final String INFO_MSG_CONTENT_PONG_WITHOUT_CUSTOMER_MANAGER = "There are no customers in the customer management list";

    /**********************************************************************************************************************************/
    private static final Logger log = LoggerFactory.getLogger(JCustomerControl.class);
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**********************************************************************************************************************************/
    // Object Constructor
    public JCustomerControl() {

        // The verification runs on the licence library's own schedule, so both callbacks can fire
        // on another thread at any time after construction.
        JLicenseAPI licenseAPI = new JLicenseAPI();
        JLicenseService licenseService = licenseAPI.getLicenseService("com.obroro.cti");

        ILicenseListSuccessListener licenseListListener = (licenseList) ->
        {
            // The map is cleared and refilled under its lock, so a ping check sees either the old
            // set or the new set, never a half-filled one.
            synchronized (licenseMap) {
                licenseMap.clear();
                if (!licenseList.isEmpty()) {
                    for (JLicense licenseAux : licenseList)
                        licenseMap.put(licenseAux.getProduct().getCode(), licenseAux.getQuantity());
                }
            }

            // Listeners get the raw licence list keyed by the service serial, not the
            // code-to-quantity map.
            Map<String, Object> content = new HashMap<>();
            content.put(licenseService.getSerial(), licenseList);
            notifyMsgLicenseUpdateSuccessEvent(content);
        };

        // A failed verification leaves the map empty. At the next refresh every customer with a
        // real code then has quota 0 and is removed.
        ILicenseFailureListener licenseFailureListener = (reason) ->
        {
            synchronized (licenseMap) {
                licenseMap.clear();
            }

            notifyMsgLicenseUpdateFailureEvent(reason);
        };
        licenseService.scheduleVerification(licenseListListener, licenseFailureListener);
    }

    /**
     * Returns 0 for an unknown code, the same value as a licence with quantity 0.
     */
    public int getLicenseQuantityByCode(String code) {
        int result = 0;
        synchronized (licenseMap) {
            if(licenseMap.containsKey(code))
                result = licenseMap.get(code);
        }
        return result;
    }

    /**********************************************************************************************************************************/
    public LinkedList<JCustomer> getCustomerList() {
        return customerList;
    }
    /**********************************************************************************************************************************/
    // Customer Listener Assignment
    public void setDisconnectionListener(ICustomerDisconnectionListener customerDisconnectionListener) {
        this.customerDisconnectionListener = customerDisconnectionListener;
    }

    public void setCustomerListener(ICustomerListener customerListener) {
        this.customerListener = customerListener;
    }

    public void setCustomerLicenseListener(ICustomerLicenseListener customerLicenseListener) {
        this.customerLicenseListener = customerLicenseListener;
    }

    public void setCustomerStatusListListener(ICustomerStatusListListener customerStatusListListener) {
        this.customerStatusListListener = customerStatusListListener;
    }

    public void setCustomerAddListener(ICustomerAddListener customerAddListener) {
        this.customerAddListener = customerAddListener;
    }

    public void setCustomerDeleteListener(ICustomerDeleteListener customerDeleteListener) {
        this.customerDeleteListener = customerDeleteListener;
    }

    public void setCustomerUpdateListener(ICustomerUpdateListener customerUpdateListener) {
        this.customerUpdateListener = customerUpdateListener;
    }

    /**
     * Only queues the request. The work happens later in process, and both methods lock this
     * object so queue access never overlaps. Types outside the listed six are answered at once
     * with MSG_UNKNOWN, carrying the original type as content.
     */
    public synchronized void postCtiMsg(JCtiMsg ctiMsg) {
        switch (ctiMsg.getType()) {
            // Unknown Request
            default:
                analyzerControl.notifyMsgAnalyzerEvent(new JCtiMsg(ECtiMsgType.MSG_UNKNOWN, ctiMsg.getHandler(), ctiMsg.getType()));
                break;
            case MSG_CUSTOMER_ADD:
            case MSG_CUSTOMER_DELETE:
            case MSG_PING:
            case MSG_CUSTOMER_UPDATE_ACTION:
            case MSG_CUSTOMER_REFRESH_ACTION:
            case MSG_CUSTOMER_STATUS_LIST_ACTION:
                queueList.add(ctiMsg);
                break;
        }
    }
    /**********************************************************************************************************************************/
    private void notifyMsgLicenseUpdateSuccessEvent(Object content) {
        if (customerLicenseListener != null)
            customerLicenseListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_LICENSE_UPDATE_SUCCESS, null, content));
    }

    private void notifyMsgLicenseUpdateFailureEvent(Object content) {
        if (customerLicenseListener != null)
            customerLicenseListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_LICENSE_UPDATE_FAILURE, null, content));
    }

    /**
     * Payment-required, ping-timeout and pong events all go to the single customerListener.
     */
    private void notifyMsgPaymentRequiredEvent(String handler) {
        if (customerListener != null)
            customerListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_PAYMENT_REQUIRED, handler));
    }

    private void notifyMsgPingTimeoutEvent(String handler) {
        if (customerListener != null)
            customerListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_PING_TIMEOUT, handler));
    }

    /**
     * Called only from the refresh step, after the delete event for the same handler.
     */
    private void notifyMsgDisconnectionEvent(String handler) {
        if (customerDisconnectionListener != null)
            customerDisconnectionListener.onDisconnect(handler);
    }

    private void notifyMsgPongEvent(String handler, String content) {
        if (customerListener != null)
            customerListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_PONG, handler, content));
    }

    /**
     * The same message object goes to the analyzer, which always receives it, and then to the
     * optional status-list listener.
     */
    private void notifyMsgCustomerStatusListEvent(String handler, Object content) {
        JCtiMsg ctiMsg = new JCtiMsg(ECtiMsgType.MSG_CUSTOMER_STATUS_LIST, handler, content);
        analyzerControl.notifyMsgAnalyzerEvent(ctiMsg);
        if (customerStatusListListener != null)
            customerStatusListListener.onEvent(ctiMsg);
    }

    private void notifyMsgCustomerAddEvent(String handler, Object content) {
        if (customerAddListener != null)
            customerAddListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_CUSTOMER_ADD, handler, content));
    }

    private void notifyMsgCustomerDeleteEvent(String handler, Object content) {
        if (customerDeleteListener != null)
            customerDeleteListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_CUSTOMER_DELETE, handler, content));
    }

    private void notifyMsgCustomerUpdateEvent(String handler, Object content) {
        if (customerUpdateListener != null)
            customerUpdateListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_CUSTOMER_UPDATE, handler, content));
    }

    /**********************************************************************************************************************************/
    @Scheduled(fixedDelay = 180000)
    protected void updateCustomer() {
        this.postCtiMsg(new JCtiMsg(ECtiMsgType.MSG_CUSTOMER_REFRESH_ACTION));
    }
    /**
     * One message is handled per run, with a 5 ms pause between runs. A burst of 10 queued
     * requests therefore takes at least 10 runs to drain.
     */
    @Scheduled(fixedDelay = 5)
    protected synchronized void process() {
        String code;
        JCustomer customer;
        if (queueList.size() > 0) {
            JCtiMsg ctiMsg = queueList.removeFirst();
            switch (ctiMsg.getType()) {
                case MSG_CUSTOMER_ADD:

                        customer = new JCustomer();
                        customer.setHandler(ctiMsg.getHandler());
                        // A null content gives the placeholder code. Later pings or the refresh
                        // quota step can replace or act on it.
                        customer.setCode(ctiMsg.getContent() != null?(String)ctiMsg.getContent() : NEW_CUSTOMER_CODE);
                        customer.startTimeOut();
                        customerList.add(customer);
                        notifyMsgCustomerAddEvent(customer.getHandler(), customer);
                    break;

                // Only the first customer with the matching handler is removed. The break also
                // ends the index loop right after the list shrinks.
                case MSG_CUSTOMER_DELETE:
                    if(!customerList.isEmpty()) {
                        for (int i = 0; i < customerList.size(); i++) {
                            customer = customerList.get(i);
                            if (customer.getHandler().equals(ctiMsg.getHandler())) {
                                customer.stopTimeOut();
                                customerList.remove(customer);
                                notifyMsgCustomerDeleteEvent(customer.getHandler(), customer);
                                break;
                            }
                        }
                    }
                    break;

                // The pinged code is checked against the licence map before the handler is looked
                // up. An unlicensed code is rejected without touching the customer's code or
                // time-out.
                case MSG_PING:
                    analyzerControl.notifyMsgAnalyzerEvent(ctiMsg);
                    if (!customerList.isEmpty()) {
                        code = (String)ctiMsg.getContent();
                        // The licence lock is held across the whole lookup, so a licence callback
                        // cannot clear the map between the check and the update.
                        synchronized (licenseMap) {
                            if (licenseMap.containsKey(code)) {
                                for (int i = 0; i < customerList.size(); i++) {
                                    customer = customerList.get(i);
                                    // If no customer has this handler, no pong is sent at all for
                                    // a licensed code.
                                    if (customer.getHandler().equals(ctiMsg.getHandler())) {
                                        customer.setCode((String)ctiMsg.getContent());
                                        customer.recycleTimeOut();
                                        notifyMsgPongEvent(ctiMsg.getHandler(), JCustomerControl.INFO_MSG_CONTENT_PONG_SUCCESSFUL);
                                        break;
                                    }
                                }
                            } else {
                                notifyMsgPongEvent(ctiMsg.getHandler(), INFO_MSG_CONTENT_PONG_WITHOUT_LICENSE);
                                notifyMsgPaymentRequiredEvent(ctiMsg.getHandler());
                            }
                        }
                    } else {
                        notifyMsgPongEvent(ctiMsg.getHandler(), INFO_MSG_CONTENT_PONG_WITHOUT_CUSTOMER_MANAGER);
                    }
                    break;

                case MSG_CUSTOMER_UPDATE_ACTION:
                    analyzerControl.notifyMsgAnalyzerEvent(ctiMsg);
                    if(!customerList.isEmpty()) {
                        for (int i = 0; i < customerList.size(); i++) {
                            customer = customerList.get(i);
                            if (customer.getHandler().equals(ctiMsg.getHandler())) {
                                // The content is parsed as JSON into a partial customer. For
                                // example, content with only a status field changes the status and
                                // keeps the user, extension and content.
                                JCustomer customerAux = new Gson().fromJson(ctiMsg.getContent().toString(), JCustomer.class);
                                if (customerAux != null) {
                                    customer.setUser(customerAux.getUser() != null ? customerAux.getUser() : customer.getUser());
                                    customer.setExtension(customerAux.getExtension() != null ? customerAux.getExtension() : customer.getExtension());
                                    customer.setStatus(customerAux.getStatus() != null ? customerAux.getStatus() : customer.getStatus());
                                    customer.setContent(customerAux.getContent() != null ? customerAux.getContent() : customer.getContent());

                                    notifyMsgCustomerUpdateEvent(customer.getHandler(), customer);
                                }
                                // The loop stops at the first handler match, whether or not the
                                // parsed object was null.
                                break;
                            }
                        }
                    }
                    break;

                case MSG_CUSTOMER_REFRESH_ACTION:
                    int i;
                    LinkedList<JCustomer> deleteQueueCustomerList = new LinkedList<>();
                    deleteQueueCustomerList.clear();

                    // groupingBy keeps list order inside each group, so quota trimming removes the
                    // earliest-added customers of a code first.
                    Map<String, List<JCustomer>> customerListGrouped = null;
                    try {
                        customerListGrouped = customerList.stream().collect(Collectors.groupingBy(w -> w.getCode()));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }


                    // Customers beyond the licensed quantity of their code are queued for removal
                    for (Map.Entry<String, List<JCustomer>> customerListAux: customerListGrouped.entrySet()) {
                        // The placeholder code gets the fixed cap. Every other code takes its
                        // licensed quantity, and a code missing from the map counts as 0.
                        Integer licenseAmount = (!customerListAux.getKey().equals(NEW_CUSTOMER_CODE)) ? licenseMap.get(customerListAux.getKey()) : Integer.valueOf(MAX_SIMULTANEOUS_CUSTOMERS_WITHOUT_CODE);

                        if (customerListAux.getValue().size() > (licenseAmount != null ? licenseAmount : 0)) {

                            // Example: 5 customers with code A and a licence of 3 give 5 - 3 = 2,
                            // so the first two in the group are queued and told payment is
                            // required.
                            int amountToDelete = customerListAux.getValue().size() - (licenseAmount != null ? licenseAmount : 0);
                            for(i=0;i<amountToDelete;i++) {
                                deleteQueueCustomerList.add(customerListAux.getValue().get(i));
                                notifyMsgPaymentRequiredEvent(customerListAux.getValue().get(i).getHandler());
                            }
                        }
                    }

                    // A customer already queued for its licence is not queued again for its time-out
                    for(JCustomer customerAux: customerList) {
                        // Candidates are only collected here because removing from customerList
                        // inside this for-each would break the iteration. The contains check keeps
                        // a customer queued for quota from also getting a ping-timeout event.
                        if(customerAux.getTimeOut() == 0 && !deleteQueueCustomerList.contains(customerAux)) {
                            deleteQueueCustomerList.add(customerAux);
                            notifyMsgPingTimeoutEvent(customerAux.getHandler());
                        }
                    }

                    // Each removed customer has its time-out stopped, is taken out of the
                    // registry, and then gets a delete event followed by a disconnection event.
                    if(!deleteQueueCustomerList.isEmpty()) {
                        for(JCustomer customerDelete: deleteQueueCustomerList) {
                            customerDelete.stopTimeOut();
                            customerList.remove(customerDelete);
                            notifyMsgCustomerDeleteEvent(customerDelete.getHandler(), customerDelete);
                            notifyMsgDisconnectionEvent(customerDelete.getHandler());
                        }
                    }
                    break;

                case MSG_CUSTOMER_STATUS_LIST_ACTION:

                    // The analyzer receives both the request and then the reply. The reply carries
                    // the live customer list, not a copy.
                    analyzerControl.notifyMsgAnalyzerEvent(ctiMsg);
                    notifyMsgCustomerStatusListEvent(ctiMsg.getHandler(), customerList);
                    break;
                default:
                    break;
            }
        }
    }
}
