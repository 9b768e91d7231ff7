package com.lordavia.musictracker.dblib;

import java.util.List;

/**
 * Declares the mix and noise storage operations that MusicStoreImpl implements by delegating to
 * MusicDao.
 */
public interface MusicStore {
  List<Mix> getAllMixes();

  List<Noise> getAllNoises();

  Mix getMix(long mixId);

  List<MixItem> getMixItems(long mixId);

  long insertNoise(Sound sound);

  Mix nextMixId();

  void saveMix(Mix mix, List<MixItem> list);
  
  void deleteMix(Mix mix);
}
