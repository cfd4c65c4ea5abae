package com.synerel.spnetwork;

import java.util.List;
import java.util.Objects;

public abstract class ListHelper {

  /* ============== COMPANION ============== */
  public static final Companion Companion = new Companion();

  public static final class Companion {

      // Returns the index of the first element equal to ara, or -1 when there is none
      public final int indexOfValue(List<String> s, String ara) {
          // This is a linear scan that stops at the first match. Objects.equals lets ara be null
          // without throwing.
          int ss = s.size();
          int index = -1;

          for (int i = 0; i < ss; i++) {
              if (Objects.equals(s.get(i), ara)) {
                  index = i;
                  break;
              }
          }

          return index;
      }

      private Companion() {
      }
  }

}
