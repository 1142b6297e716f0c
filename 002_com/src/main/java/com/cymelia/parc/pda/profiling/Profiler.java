package com.cymelia.parc.pda.profiling;

public class Profiler {
}
