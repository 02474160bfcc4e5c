/*
 * Constants for actions the app can take; doctor-side variants such as ProfileDoctor and
 * LogoutDoctor are separate members.
 */
package com.syvovan.domain;

public enum Action {
    Home,
    Logout,
    About,
    Support,
    Consultation,
    DigiVet,
    Order,
    Orders,
    Archive_Customer,
    Profile,
    HomeDoctor,
    LastOrdersDoctor,
    ContractDoctor,
    NotificationsDOCTOR,
    StatusDoctor,
    ProfileDoctor,
    SupportDoctor,
    LogoutDoctor,
    LastOrderDoctor,
    Ticket,
    Wallet,

}
