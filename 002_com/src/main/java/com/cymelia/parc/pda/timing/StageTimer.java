package com.cymelia.parc.pda.timing;

public class StageTimer {
}
