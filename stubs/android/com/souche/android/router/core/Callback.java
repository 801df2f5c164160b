// Stand-in for the Souche router's Callback (com.souche.android.router.core), which no registry serves.
package com.souche.android.router.core;

import java.util.Map;

public interface Callback {
    void onResult(Map<String, Object> result);
}
