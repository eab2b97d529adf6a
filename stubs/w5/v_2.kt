// Stand-in for an obfuscated type that CallbackDispatcher's last kind checks for.
package w5

interface v_2
