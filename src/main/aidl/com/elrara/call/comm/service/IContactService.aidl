package com.elrara.call.comm.service;

// Bound by the tab screens and Service_Udp: the pinyin map that ContactService_New keeps.
interface IContactService {
	Map getContactMaps();
}
