package com.cymelia.parc.pda.geometry;

public class ConnectedFigure2 {
}
