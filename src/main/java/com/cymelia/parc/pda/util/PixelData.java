package com.cymelia.parc.pda.util;

import java.awt.image.ColorModel;

public class PixelData {
  public int[] pixels; // Storage for actual pixel data
  public byte[] alphas; // Alpha channel
  public ColorModel colorModel; // How colors and alphas are interpreted
}
