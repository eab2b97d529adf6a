// Stand-in for the serialization descriptor kinds.
package serial;

public enum DescriptorKinds {
    CLASS,
    LIST
}
