// Stand-in for a serialization descriptor: its kind and the names of its elements.
package serial;

public class ElementDescriptor {
    private final DescriptorKinds kind;
    private final String[] elementNames;

    public ElementDescriptor(DescriptorKinds kind, String... elementNames) {
        this.kind = kind;
        this.elementNames = elementNames;
    }

    public DescriptorKinds kind() {
        return kind;
    }

    public String elementName(int index) {
        return elementNames[index];
    }
}
