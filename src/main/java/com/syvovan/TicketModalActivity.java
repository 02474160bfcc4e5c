package com.syvovan;

/**
 * The tickets page, shown as OpenModalActivity shows its pages but started as its own screen.
 */
public class TicketModalActivity extends OpenModalActivity {
}
