/*
 * IOTComm checks for a null delegate before every call, so nothing arrives before setDelegate, and
 * searchFinish always follows the search answers.
 */
package com.valletor.iotcommunication;

/**
 * Receives what IOTComm finds and hears: search answers, link events and the bytes each
 * device sends.
 */
public interface IOTCommDelegate {

	void iotCommunicateInfo(String errinfo, String mac);

	void receivedSearchResultData(byte[] data);

	void tcpDidConnectSuccessWithMAC(String mac);

	void tcpDidReceivedData(byte[] data, String mac);

	void searchFinish();
}
