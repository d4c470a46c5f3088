package com.ixvevel.np.shared.notification.live;

import java.io.Serializable;

public class TeamInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
