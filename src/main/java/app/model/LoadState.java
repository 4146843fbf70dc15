/*
 * Mutable Lombok bean for a load step's name, label, progress, max, message and loading flag.
 */
package app.model;

import lombok.Getter;
import lombok.Setter;

@Setter
public final class LoadState {
    @Getter
    private String name;
    @Getter
    private String label;
    @Getter
    private int progress;
    private int max;
    @Getter
    private String message;
    @Getter
    private boolean loading;
}
